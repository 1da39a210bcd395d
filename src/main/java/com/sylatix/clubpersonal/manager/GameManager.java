/*
 * Fetches game state, plays a game, and loads terms, awards and winners from the REST service,
 * turning each JSON reply into a response object handed to an ICallback. Every public request
 * method follows one path: build headers with the content type, the mobile app id and the stored
 * app token, register the Retrofit call in the inherited callMap under a fixed key, enqueue it,
 * and clear that key when the call ends. A 200 reply is parsed by the matching private parse
 * method and reported through onSuccessRequest, while other statuses, parse exceptions and
 * transport failures go to onErrorRequest. parsePlayGame builds on parseGame, so a play reply
 * carries the same game data as a load reply plus the won award.
 */
package com.sylatix.clubpersonal.manager;

import android.util.Log;

import com.sylatix.clubpersonal.model.FilterAwardsOption;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.model.Game;
import com.sylatix.clubpersonal.model.GameAwardInfoItem;
import com.sylatix.clubpersonal.model.GameAwardItem;
import com.sylatix.clubpersonal.model.GameConfiguration;
import com.sylatix.clubpersonal.model.GamePlayer;
import com.sylatix.clubpersonal.model.GameWinnersData;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.IRest;
import com.sylatix.clubpersonal.rest.ResponseGame;
import com.sylatix.clubpersonal.rest.ResponseGameAwardsItem;
import com.sylatix.clubpersonal.rest.ResponseGameWinnersData;
import com.sylatix.clubpersonal.rest.ResponsePlayGame;
import com.sylatix.clubpersonal.rest.ResponseTerms;
import com.sylatix.clubpersonal.rest.RestUtils;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ParseUtils;
import com.sylatix.clubpersonal.util.Storage;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * callMap, getMobileAppId, fillError and onGetThrowableError used below are inherited, not
 * declared here.
 */
public class GameManager extends BaseManager {

	private static final String TAG = "GAME_MGR";

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static GameManager instance;

	// Singleton implementation

	public static synchronized GameManager getInstance() {
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if(instance==null)
			instance = new GameManager();
		return instance;
	}

	/**
	 * Needs no request body or query; the reply must be a JSON object that parseGame can read.
	 */
	public void loadGame(final ICallback callback){

		// The token is read once, when the request is built, so a token stored later does not
		// affect this call.
		String tokenMobile = Storage.getInstance().getAppToken();
		IRest rest = RestUtils.getInstance().getIRest();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("mobileAppId", this.getMobileAppId());
		headers.put("tokenmobile", tokenMobile);

		Call<JsonElement> call = rest.loadGameRequest(headers);
		// The entry stays in callMap only while the call is in flight; both callbacks below remove
		// it.
		callMap.put("REQ_LOAD_GAME", call);
		call.enqueue(new Callback<JsonElement>() {
			@Override
			public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

				callMap.remove("REQ_LOAD_GAME");

				int code = response.code();
				Log.e(TAG, "response: statusCode: " + code);

				ResponseGame responseGame = new ResponseGame();
				try {
					// Any non-200 status, including other 2xx codes, is treated as an error and
					// the error body is copied into the response by fillError.
					if (code != 200) {
						GameManager.this.fillError(responseGame, response.errorBody());
						callback.onErrorRequest(responseGame);
					} else {
						// A body that is not a JSON object throws JSONException here, which the
						// catch below turns into an error callback.
						JSONObject json = new JSONObject(response.body().toString());
						Log.e(TAG, "response: " + response.body());
						GameManager.this.parseGame(responseGame, json);
						callback.onSuccessRequest(responseGame);
					}
				} catch (Exception e) {
					// The response passed here may already hold fields set before the exception,
					// so callers should not rely on it being empty.
					callback.onErrorRequest(responseGame);
				}
			}

			@Override
			public void onFailure(Call<JsonElement> call, Throwable t) {

				// Removes the entry only if it still maps to this call, so a newer load registered
				// under the same key stays tracked.
				if (callMap.get("REQ_LOAD_GAME") == call) {
					callMap.remove("REQ_LOAD_GAME");
				}

				// A cancelled call ends silently: the callback gets neither success nor error.
				if(call.isCanceled()){
					Log.e(TAG, "User cancell operation....");
				}else {
					callback.onErrorRequest(onGetThrowableError(t));
				}
			}
		});

	}

	/**
	 * Sends the game id in the request body and expects a reply that holds the game data plus an
	 * award object.
	 */
	public void playGame(final String gameId, final ICallback callback){

		String tokenMobile = Storage.getInstance().getAppToken();
		IRest rest = RestUtils.getInstance().getIRest();
		try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("mobileAppId", this.getMobileAppId());
			headers.put("tokenmobile", tokenMobile);

			String jsonString = this.toJsonGameId(gameId).toString();
			// The body is the JSON text from toJsonGameId but is labelled text/plain, not
			// application/json.
			Call<JsonElement> call = rest.playGameRequest(headers, RequestBody.create(MediaType.parse("text/plain"), jsonString));
			callMap.put("REQ_PLAY_GAME", call);
			call.enqueue(new Callback<JsonElement>() {
				@Override
				public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

					callMap.remove("REQ_PLAY_GAME");

					int code = response.code();
					Log.e(TAG, "response: statusCode: " + code);

					ResponsePlayGame responsePlayGame = new ResponsePlayGame();
					try {
						if (code != 200) {
							GameManager.this.fillError(responsePlayGame, response.errorBody());
							callback.onErrorRequest(responsePlayGame);
						} else {
							JSONObject json = new JSONObject(response.body().toString());
							Log.e(TAG, "response: " + response.body());
							GameManager.this.parsePlayGame(responsePlayGame, json);
							callback.onSuccessRequest(responsePlayGame);
						}
					} catch (Exception e) {
						callback.onErrorRequest(responsePlayGame);
					}
				}

				@Override
				public void onFailure(Call<JsonElement> call, Throwable t) {

					callMap.remove("REQ_PLAY_GAME");

					if (call.isCanceled()) {
						Log.e(TAG, "User cancell operation....");
					} else {
						callback.onErrorRequest(onGetThrowableError(t));
					}
				}
			});
		}
		catch (Exception e)
		{
			// Reached only for exceptions thrown while building or enqueuing the request; failures
			// after enqueue arrive through the callbacks above.
			BaseResponse error = new BaseResponse();
			error.message = "Error on play Game";
			callback.onErrorRequest(error);
		}

	}

	/**
	 * The reply must be a JSON object with a top-level terms field, separate from the
	 * termsAndConditions value parseGame reads from the configuration.
	 */
	public void loadGameTerms(ICallback callback)
	{
		String tokenMobile = Storage.getInstance().getAppToken();
		IRest rest = RestUtils.getInstance().getIRest();

		try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("mobileAppId", this.getMobileAppId());
			headers.put("tokenmobile", tokenMobile);

			Call<JsonElement> call = rest.loadGameTermsRequest(headers);
			// The key includes a leading space; put and both removes use the same string, so any
			// change must be made in all three places.
			callMap.put(" REQ_GAME_TERMS", call);
			call.enqueue(new Callback<JsonElement>() {
				@Override
				public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

					callMap.remove(" REQ_GAME_TERMS");

					int code = response.code();
					Log.e(TAG, "response: statusCode: " + code);

					ResponseTerms responseTerms = new ResponseTerms();
					try {
						if (code != 200) {
							GameManager.this.fillError(responseTerms, response.errorBody());
							callback.onErrorRequest(responseTerms);
						} else {
							JSONObject json = new JSONObject(response.body().toString());
							Log.e(TAG, "response: " + response.body());
							GameManager.this.parseGameTerms(responseTerms, json);
							callback.onSuccessRequest(responseTerms);
						}
					} catch (Exception e) {
						callback.onErrorRequest(responseTerms);
					}
				}

				@Override
				public void onFailure(Call<JsonElement> call, Throwable t) {

					callMap.remove(" REQ_GAME_TERMS");

					if (call.isCanceled()) {
						Log.e(TAG, "User cancell operation....");
					} else {
						callback.onErrorRequest(onGetThrowableError(t));
					}
				}
			});
		}
		catch (Exception e)
		{
			BaseResponse error = new BaseResponse();
			error.message = "Error on play Game";
			callback.onErrorRequest(error);
		}
	}

	/**
	 * The filter must not be null, since its page, count and valid fields are read while building
	 * the query.
	 */
	public void loadGameAwards(FilterAwardsOption filter, final ICallback callback) {

		String tokenMobile = Storage.getInstance().getAppToken();
		IRest rest = RestUtils.getInstance().getIRest();
		try {

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("mobileAppId", this.getMobileAppId());
			headers.put("tokenmobile", tokenMobile);

			// Each value is sent as its string form, for example page 2 and valid true become
			// page=2 and valid=true.
			Map<String, String> queryData = new HashMap<>();
			queryData.put("page", String.valueOf(filter.page));
			queryData.put("count", String.valueOf(filter.count));
			queryData.put("valid", String.valueOf(filter.valid));

			Call<JsonElement> call = rest.loadGameAwardsRequest(headers, queryData);
			callMap.put("REQ_GAME_AWARDS", call);
			call.enqueue(new Callback<JsonElement>() {
				@Override
				public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

					callMap.remove("REQ_GAME_AWARDS");

					int code = response.code();
					Log.e(TAG, "response: statusCode: " + code);

					ResponseGameAwardsItem responseAwards = new ResponseGameAwardsItem();
					try {
						if (code != 200) {
							GameManager.this.fillError(responseAwards, response.errorBody());
							callback.onErrorRequest(responseAwards);
						} else {
							// Unlike the game replies, this body must be a top-level JSON array;
							// an object body fails here and is reported as an error.
							JSONArray json = new JSONArray(response.body().toString());
							Log.e(TAG, "response: " + response.body());
							GameManager.this.parseGameAwardList(responseAwards, json);
							callback.onSuccessRequest(responseAwards);
						}
					} catch (Exception e) {
						callback.onErrorRequest(responseAwards);
					}
				}

				@Override
				public void onFailure(Call<JsonElement> call, Throwable t) {

					callMap.remove("REQ_GAME_AWARDS");

					if (call.isCanceled()) {
						Log.e(TAG, "User cancell operation....");
					} else {
						callback.onErrorRequest(onGetThrowableError(t));
					}
				}
			});

		} catch (Throwable e) {
		}
	}

	public void loadGameWinners(FilterBaseOption filter, final ICallback callback) {

		String tokenMobile = Storage.getInstance().getAppToken();
		IRest rest = RestUtils.getInstance().getIRest();
		try {

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("mobileAppId", this.getMobileAppId());
			headers.put("tokenmobile", tokenMobile);

			// Only page and count are sent; the winners query has no valid filter.
			Map<String, String> queryData = new HashMap<>();
			queryData.put("page", String.valueOf(filter.page));
			queryData.put("count", String.valueOf(filter.count));

			Call<JsonElement> call = rest.loadGameWinnersRequest(headers, queryData);
			callMap.put("REQ_GAME_WINNERS", call);
			call.enqueue(new Callback<JsonElement>() {
				@Override
				public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

					callMap.remove("REQ_GAME_WINNERS");

					int code = response.code();
					Log.e(TAG, "response: statusCode: " + code);

					ResponseGameWinnersData responseWinners = new ResponseGameWinnersData();
					try {
						if (code != 200) {
							GameManager.this.fillError(responseWinners, response.errorBody());
							callback.onErrorRequest(responseWinners);
						} else {
							// Also expects a top-level JSON array, one element per winners period.
							JSONArray json = new JSONArray(response.body().toString());
							Log.e(TAG, "response: " + response.body());
							GameManager.this.parseGameWinnerList(responseWinners, json);
							callback.onSuccessRequest(responseWinners);
						}
					} catch (Exception e) {
						callback.onErrorRequest(responseWinners);
					}
				}

				@Override
				public void onFailure(Call<JsonElement> call, Throwable t) {

					callMap.remove("REQ_GAME_WINNERS");

					if (call.isCanceled()) {
						Log.e(TAG, "User cancell operation....");
					} else {
						callback.onErrorRequest(onGetThrowableError(t));
					}
				}
			});

		} catch (Throwable e) {
		}
	}

	/**
	 * Throws if the configuration or user object is missing, which makes the calling request
	 * report an error; the game object is optional.
	 */
	private void parseGame(ResponseGame response, JSONObject jsonObject) throws JSONException {

		GameConfiguration gameConfiguration = new GameConfiguration();
		JSONObject jsonConfig = jsonObject.getJSONObject("configuration");

		// Missing flags default to false, so an incomplete configuration reads as an unavailable
		// game with no forms completed.
		gameConfiguration.isGameAvailable = ParseUtils.optBoolean(jsonConfig, "isGameAvailable", false);
		gameConfiguration.haveLocation = ParseUtils.optBoolean(jsonConfig, "haveLocation", false);
		gameConfiguration.isCompleteFormOne = ParseUtils.optBoolean(jsonConfig, "isCompleteFormOne", false);
		gameConfiguration.isCompleteFormTwo = ParseUtils.optBoolean(jsonConfig, "isCompleteFormTwo", false);
		gameConfiguration.terms = ParseUtils.optString(jsonConfig, "termsAndConditions");
		gameConfiguration.serverDate = ParseUtils.optString(jsonConfig, "serverDate");

		JSONObject jsonUser = jsonObject.getJSONObject("user");
		// The user object is parsed by UserManager, so this reply shares its user format with that
		// manager.
		User user = UserManager.getInstance().parseUser(jsonUser );

		// Stays null when the game object is absent; if parsing fails after the Game is created,
		// the partly filled Game is still returned.
		Game game = null;
		try {
			JSONObject jsonGame = jsonObject.getJSONObject("game");
			game = new Game();
			game.id = ParseUtils.optString(jsonGame, "_id");
			game.name = ParseUtils.optString(jsonGame, "name");
			// Colors come with a leading '#', which is stripped
			game.firstColor = ParseUtils.optString(jsonGame, "firstColor");
			// For example "#1A2B3C" becomes "1A2B3C"; an empty value stays empty.
			game.firstColor = !game.firstColor.isEmpty() ? game.firstColor.substring(1) : "";
			game.secondColor = ParseUtils.optString(jsonGame, "secondColor");
			game.secondColor = !game.secondColor.isEmpty() ? game.secondColor.substring(1) : "";
			game.thirdColor = ParseUtils.optString(jsonGame, "thirdColor");
			game.thirdColor = !game.thirdColor.isEmpty() ? game.thirdColor.substring(1) : "";
			game.imagePartnerUrl = ParseUtils.optString(jsonGame, "imagePartner");
			game.validSince = ParseUtils.optString(jsonGame, "validSince");
			game.validTo = ParseUtils.optString(jsonGame, "validUntil");
			game.bannerAdd = ParseUtils.optString(jsonGame, "banner_add");

			// The awards array is required inside game: if it is missing, the exception is
			// swallowed below and the game keeps the fields already set.
			JSONArray jsonArray = jsonGame.getJSONArray("awards");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					GameAwardItem item = new GameAwardItem();
					JSONObject jsonAward = jsonArray.optJSONObject(i);
					item.id = ParseUtils.optString(jsonAward, "_id");
					// A position of -1 marks an award whose position was not supplied.
					item.position = ParseUtils.optInt(jsonAward, "position", -1);
					item.lineOne = ParseUtils.optString(jsonAward, "lineOne");
					item.lineTwo = ParseUtils.optString(jsonAward, "lineTwo");
					item.imgUrl = ParseUtils.optString(jsonAward, "image");
					item.validTo = ParseUtils.optString(jsonAward, "validUntil");
					game.gameAwardList.add(item);
				}
			}
		}catch (Exception e){}

		// Assigned after all parsing, so an exception from configuration or user leaves these
		// response fields unset.
		response.gameConf = gameConfiguration;
		response.gameUser = user;
		response.game = game;
	}

	private void parsePlayGame(ResponsePlayGame response,JSONObject jsonObject) throws JSONException {

		// Fills the game, configuration and user first, so the play reply must meet the same
		// required-field rules as a load reply.
		this.parseGame(response,jsonObject);
		GameAwardItem ticket = new GameAwardItem();
		// The award object is required, and its keys carry an award_ prefix, unlike the award
		// entries inside the game.
		JSONObject jsonTicket = jsonObject.getJSONObject("award");
		ticket.id = ParseUtils.optString(jsonTicket,"award_id");
		ticket.position = ParseUtils.optInt(jsonTicket,"position",-1);
		ticket.type = ParseUtils.optString(jsonTicket,"award_type");
		ticket.lineOne = ParseUtils.optString(jsonTicket,"award_lineOne");
		ticket.lineTwo = ParseUtils.optString(jsonTicket,"award_lineTwo");
		// Joins the two lines with a space, for example "2x1" and "Cinema" give "2x1 Cinema".
		ticket.title = ticket.lineOne + " " + ticket.lineTwo;
		ticket.validTo = ParseUtils.optString(jsonTicket,"award_validUntil");
		ticket.partnerName = ParseUtils.optString(jsonTicket,"partnerName");
		ticket.partnerImage = ParseUtils.optString(jsonTicket,"partnerImage");
		ticket.code = ParseUtils.optString(jsonTicket,"ticket_code");
		// A stock of -1 means the reply gave no stock value.
		ticket.stock = ParseUtils.optInt(jsonTicket,"award_stock",-1);

		response.gameAwardItem = ticket;
	}

	/**
	 * Adds one GameAwardInfoItem per array element, in array order; an empty array leaves the
	 * award list unchanged.
	 */
	private void parseGameAwardList(ResponseGameAwardsItem response, JSONArray jsonArray) throws JSONException {
		if(jsonArray.length() > 0){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonAward = jsonArray.optJSONObject(i);
				GameAwardInfoItem item = new GameAwardInfoItem();
				item.id = ParseUtils.optString(jsonAward,"_id");
				// The JSON names differ from the field names: name fills title, partner_image
				// fills imgUrl and legal fills legals.
				item.title = ParseUtils.optString(jsonAward,"name");
				item.type = ParseUtils.optString(jsonAward,"type");
				item.validTo  = ParseUtils.optString(jsonAward,"validUntil");
				item.partnerId = ParseUtils.optString(jsonAward, "partner_id");
				item.partnerName = ParseUtils.optString(jsonAward,"partner_name");
				item.imgUrl = ParseUtils.optString(jsonAward,"partner_image");
				item.code = ParseUtils.optString(jsonAward,"code");
				item.legals = ParseUtils.optString(jsonAward,"legal");
				item.branchOffices = ParseUtils.optString(jsonAward,"branchOffices");
				item.ecommerce = ParseUtils.optString(jsonAward,"ecommerce");

				response.awards.add(item);
			}
		}
	}

	/**
	 * Builds one GameWinnersData per period element, each holding the players listed in its
	 * winners array.
	 */
	private void parseGameWinnerList(ResponseGameWinnersData responseGameWinner, JSONArray jsonArray) throws JSONException {

		if(jsonArray.length() > 0){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonWinners = jsonArray.optJSONObject(i);
				GameWinnersData item = new GameWinnersData();
				item.name = ParseUtils.optString(jsonWinners,"name");
				item.validSince = ParseUtils.optString(jsonWinners,"dateSince");
				item.validTo = ParseUtils.optString(jsonWinners,"dateUntil");

				// A period without a winners array throws, aborting the whole parse; the periods
				// added before it stay in the response passed to the error callback.
				JSONArray jsonWinnersList = jsonWinners.getJSONArray("winners");
				if (jsonWinnersList.length() > 0) {
					for (int j = 0; j < jsonWinnersList.length(); j++) {
						JSONObject jsonGamePlayer = jsonWinnersList.optJSONObject(j);
						GamePlayer winner = new GamePlayer();
						winner.name = ParseUtils.optString(jsonGamePlayer, "name");
						winner.dni = ParseUtils.optString(jsonGamePlayer, "dni");
						item.players.add(winner);
					}
				}
				// A period is added only after all its winners are read, so a period is never left
				// half-filled in the list.
				responseGameWinner.winnersData.add(item);
			}
		}
	}

	/**
	 * For example gameId "abc" gives {"gameId":"abc"}; with org.json, a null id removes the key
	 * and gives {}.
	 */
	private JSONObject toJsonGameId(String gameId) throws  JSONException
	{
		JSONObject ret = new JSONObject();
		ret.put("gameId",gameId);

		return ret;
	}

	/**
	 * Reads only the top-level terms field; other fields in the reply are ignored.
	 */
	private void parseGameTerms(ResponseTerms response, JSONObject jsonObject) throws JSONException
	{
		response.terms = ParseUtils.optString(jsonObject,"terms");
	}
}
