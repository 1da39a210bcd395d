/*
 * Simulates the game endpoints with in-memory data. buildMockedGameResponse assembles a
 * configuration, a user and a game with six awards. loadGame returns that game after a one-second
 * delay, and loadGameResult wraps a fresh copy in a ResponsePlayGame together with a randomly
 * chosen winning position. Awards, winners and terms are returned synchronously. Delayed callbacks
 * run on the looper of the thread that first called getInstance, because the Handler field is
 * created when the singleton is constructed.
 */
package com.sylatix.clubpersonal.manager.mocked;

import android.os.Handler;
import android.util.Log;

import com.sylatix.clubpersonal.manager.BaseManager;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.model.Game;
import com.sylatix.clubpersonal.model.GameAwardInfoItem;
import com.sylatix.clubpersonal.model.GameAwardItem;
import com.sylatix.clubpersonal.model.GameConfiguration;
import com.sylatix.clubpersonal.model.GamePlayer;
import com.sylatix.clubpersonal.model.GameWinnersData;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseGame;
import com.sylatix.clubpersonal.rest.ResponseGameAwardsItem;
import com.sylatix.clubpersonal.rest.ResponseGameWinnersData;
import com.sylatix.clubpersonal.rest.ResponsePlayGame;
import com.sylatix.clubpersonal.rest.ResponseTerms;

import retrofit2.Call;

public class MockedGameManager extends BaseManager {

    private static final String  TAG= "MOCK_GAME_MGR";

    private static MockedGameManager instance = null;

    /**
     * Synchronized so that only one instance is ever created. The first call must come from a
     * thread that has a Looper, because the field initializer creates a Handler during
     * construction.
     */
    public static synchronized MockedGameManager getInstance() {
        if (instance == null) {
            instance = new MockedGameManager();
        }
        return instance;
    }

    private Call call;

    /**
     * filterBaseOption is not read. The three awards always come back in this order, and only the
     * third carries uses and legals text.
     */
    public void loadGameAwards(FilterBaseOption filterBaseOption, final ICallback iCallback){

        ResponseGameAwardsItem mock = new ResponseGameAwardsItem();

        GameAwardInfoItem mockAward1 = new GameAwardInfoItem();
        mockAward1.id = "1001";
        mockAward1.title = "Cafe expreso!";
        mockAward1.partnerName = "Cafe Martinez";
        mockAward1.code = "CSV-111-op";
        mockAward1.validTo = "20/10/2018";

        GameAwardInfoItem mockAward2 = new GameAwardInfoItem();
        mockAward2.id = "1002";
        mockAward2.title = "Viaje a Bariloche!";
        mockAward2.partnerName = "Aerolineas Argntinas";
        mockAward2.code = "CSV-2222-op";
        mockAward2.validTo = "20/10/2018";

        GameAwardInfoItem mockAward3 = new GameAwardInfoItem();
        mockAward3.id = "1003";
        mockAward3.title = "1 chance sorteo vuelo a Miami";
        mockAward3.partnerName = "Aeroloneas Argentinas";
        mockAward3.code = "CSV-21342423-op";
        mockAward3.validTo = "20/11/2018";
        mockAward3.uses = "Estos son los usos";
        mockAward3.legals = "Estos son los legales";

        mock.awards.add(mockAward1);
        mock.awards.add(mockAward2);
        mock.awards.add(mockAward3);

        iCallback.onSuccessRequest(mock);
    }


    /**
     * page and pSize are not read. The response always holds the same two winner groups.
     */
    public void getGameWinners(int page, int pSize, final ICallback callback) {

        ResponseGameWinnersData mock = new ResponseGameWinnersData();

        GameWinnersData mockw1 = new GameWinnersData();
        mockw1.name= "Registratre y ganá un viajea Asuncion del Paraguay - mayo 2018";
        mockw1.validTo = "20/10/2018 de 10:00 a 19:00hs";

        GamePlayer player = new GamePlayer();
        player.name = "Pepe Argento";
        player.dni = "23567890";

        GamePlayer player2 = new GamePlayer();
        player2.name = "Susy Cadillac";
        player2.dni = "45765789";


        mockw1.players.add(player);
        mockw1.players.add(player2);

        mock.winnersData.add(mockw1);


        GameWinnersData mockw2 = new GameWinnersData();
        mockw2.name= "Kit Fiestero";
        mockw2.validTo = "20/10/2018 al 20/10/2019";


        GamePlayer player3 = new GamePlayer();
        player3.name = "Marta Gomez";
        player3.dni = "23567890";

        GamePlayer player4 = new GamePlayer();
        player4.name = "Jorge Lopez";
        player4.dni = "23567890";

        // The same two player objects are added twice, so the list has four entries but only two
        // distinct objects. Editing one entry also changes its twin.
        mockw2.players.add(player3);
        mockw2.players.add(player4);
        mockw2.players.add(player3);
        mockw2.players.add(player4);

        mock.winnersData.add(mockw2);


        callback.onSuccessRequest(mock);



    }


    /**
     * A no-argument Handler binds to the looper of the thread that constructs it. Every
     * postDelayed in this class therefore delivers on that thread, whichever thread called the
     * public method.
     */
    private Handler handler = new Handler();

    /**
     * Returns at once. The callback arrives about 1000 ms later, posted through handler, never
     * before loadGame returns.
     */
    public void loadGame(final ICallback iCallback){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ResponseGame mock = buildMockedGameResponse();

                iCallback.onSuccessRequest(mock);
            }
        }, 1000);
    }





    /**
     * The new thread only posts the runnable. The 100 ms delayed work and the callback run on
     * handler's looper, not on the worker thread.
     */
    public void loadGameResult(final ICallback iCallback){


        new Thread(new Runnable() {
            @Override
            public void run() {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResponseGame mock = buildMockedGameResponse();

                        GameAwardItem mockItemResult = new GameAwardItem();

                        // Random position among the six mocked awards
                        int random = (int) (Math.random() * 6);

                        mockItemResult = new GameAwardItem();
                        // Math.random() lies in [0,1), so random is 0 to 5 and position is 1 to 6,
                        // matching the six award positions. For example, 0.7 gives 4.2, which
                        // truncates to 4, then position 5, which is award "s4".
                        mockItemResult.position = random+1;
                        mockItemResult.id = "12345";
                        mockItemResult.partnerName = "Personal Club";
                        mockItemResult.code = "CV-32154-159-0p";
                        mockItemResult.type = "PREMIO";

                        // Logs the zero-based index at error level, which is one less than the
                        // position sent back.
                        Log.e(TAG, "RESULT INDEX: "+random);

                        ResponsePlayGame mockResult = new ResponsePlayGame();
                        // These references come from a response built just for this call, so the
                        // result shares no objects with anything returned earlier.
                        mockResult.gameConf = mock.gameConf;
                        mockResult.gameUser = mock.gameUser;
                        mockResult.game = mock.game;
                        mockResult.gameAwardItem = mockItemResult;

                        iCallback.onSuccessRequest(mockResult);

                    }
                }, 100);
            }
        }).start();


    }


    /**
     * Every object is built anew on each call. A caller that modifies the returned game, user or
     * configuration does not affect later responses from loadGame or loadGameResult.
     */
    private ResponseGame buildMockedGameResponse(){


        ResponseGame mock = new ResponseGame();
        GameConfiguration gameConf = new GameConfiguration();
        gameConf.isGameAvailable = true;
        gameConf.haveLocation = true;
        gameConf.isCompleteFormOne = true;
        gameConf.isCompleteFormTwo = true;


        User mockUser = new User();
        mockUser.type = "";
        mockUser.clientOf = "Arnet";
        mockUser.isRegister = true;
        mockUser.isPartnerClub = false;

        mockUser.email = "pepeargento.com";
        mockUser.firstName = "";
        mockUser.lastName = "Argento";
        mockUser.nick = "popo";
        mockUser.dni = "34567890";
        mockUser.birthday = "23/11/1984";
        mockUser.gender = "HOMBRE";

        mockUser.province = "5afd945759b1981149a1afbb";
        mockUser.locality = "5afd945759b1981149a1b021";
        mockUser.numberLine = "";

        // CONFIG
        mockUser.lender = 1;
        mockUser.civilStatus = "SOLTERO";
        mockUser.haveKids = false;
        mockUser.havePet = true;
        mockUser.pet = "gato";
        mockUser.instagram =false;
        mockUser.facebook =false;
        mockUser.twitter =false;
        mockUser.snapchat =false;
        mockUser.serviceOfInternet =1;
        mockUser.serviceOfTv =null;
        mockUser.creditCard = null;


        Game mockGame = new Game();
        mockGame.id = "122222222";
        mockGame.name = "Juego numero 1";
        mockGame.firstColor = "ff0000";
        mockGame.secondColor = "1dff00";
        mockGame.thirdColor = "f7ff00";
        mockGame.imagePartnerUrl = "https://cdn.example/2019/1/30/gameDefault-1548875034458.jpg";
        mockGame.validSince = "05/02/2019 09:01:00";
        mockGame.validTo = "20/05/2019 09:01:00";



        // The six awards get ids s0 to s5 and positions 1 to 6, where position equals the id digit
        // plus one. loadGameResult picks its winning position from this 1 to 6 range.
        GameAwardItem mockit1 = new GameAwardItem();
        mockit1.id = "s0";
        mockit1.position = 1;
        mockit1.lineOne = "VOUCHER DE $200";
        mockit1.lineTwo = "EN DESCUENTOS";
        mockit1.imgUrl = "https://cdn.example/2019/2/1/descarga-1549031194812.png";
        mockit1.validTo = "20/10/2018";

        GameAwardItem mockit2 = new GameAwardItem();
        mockit2.id = "s1";
        mockit2.position = 2;
        mockit2.lineOne ="$150";
        mockit2.lineTwo = "EN CRÉDITO";
        mockit2.imgUrl = "https://cdn.example/2019/2/1/descarga-1549031194812.png";
        mockit2.validTo = "20/10/2018";

        GameAwardItem mockit3 = new GameAwardItem();
        mockit3.id = "s2";
        mockit3.position = 3;
        mockit3.lineOne = "1 CHANCE SORTEO";
        mockit3.lineTwo = "VUELO A MIAMI";
        mockit3.imgUrl = "https://cdn.example/2019/2/1/descarga-1549031194812.png";
        mockit3.validTo = "20/10/2018";

        GameAwardItem mockit4 = new GameAwardItem();
        mockit4.id = "s3";
        mockit4.position = 4;
        mockit4.lineOne = "2 ENTRADAS";
        mockit4.lineTwo = "EN HOTYS";
        mockit4.imgUrl = "https://cdn.example/2019/2/1/descarga-1549031194812.png";
        mockit4.validTo = "20/10/2018";

        GameAwardItem mockit5 = new GameAwardItem();
        mockit5.id = "s4";
        mockit5.position = 5;
        mockit5.lineOne = "1 CHANCE";
        mockit5.lineTwo = "SORTEO 0KM";
        mockit5.imgUrl = "https://cdn.example/2019/2/1/descarga-1549031194812.png";
        mockit5.validTo = "20/10/2018";

        GameAwardItem mockit6 = new GameAwardItem();
        mockit6.id = "s5";
        mockit6.position = 6;
        mockit6.lineOne = "CUARTO DE LIBRA";
        mockit6.lineTwo = "MCDONALDS";
        mockit6.imgUrl = "https://cdn.example/2019/2/1/descarga-1549031194812.png";
        mockit6.validTo = "20/10/2018";


        // Awards are added in position order, so each award's list index equals its position minus
        // one.
        mockGame.gameAwardList.add(mockit1);
        mockGame.gameAwardList.add(mockit2);
        mockGame.gameAwardList.add(mockit3);
        mockGame.gameAwardList.add(mockit4);
        mockGame.gameAwardList.add(mockit5);
        mockGame.gameAwardList.add(mockit6);

        mock.gameConf = gameConf;
        mock.gameUser = mockUser;
        mock.game = mockGame;

        return mock;
    }


    /**
     * Succeeds synchronously with a fixed placeholder terms string.
     */
    public void loadGameTerms(final ICallback iCallback){

        ResponseTerms terms=  new ResponseTerms();
        terms.terms = "Terminos and Conditions";

        iCallback.onSuccessRequest(terms);
    }

}
