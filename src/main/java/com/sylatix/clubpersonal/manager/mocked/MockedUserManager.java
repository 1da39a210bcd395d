/*
 * Every user request here reports failure. Each method fills a fresh response with a fixed code
 * and message and passes it to onErrorRequest synchronously, ignoring its arguments. Login reports
 * code 3, updateUser code -1, and the remaining methods code 2 with "Invalid Token". Unlike the
 * other mocked managers, this class does not extend BaseManager and holds no Handler, so creating
 * the instance needs no Looper.
 */
package com.sylatix.clubpersonal.manager.mocked;

import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseFaq;
import com.sylatix.clubpersonal.rest.ResponseLogin;
import com.sylatix.clubpersonal.rest.ResponseTerms;
import com.sylatix.clubpersonal.rest.ResponseUserData;

import retrofit2.Call;

public class MockedUserManager {

    private static final String  TAG= "MOCK_USR_MGR";

    private static MockedUserManager instance = null;

    public static synchronized MockedUserManager getInstance() {
        if (instance == null) {
            instance = new MockedUserManager();
        }
        return instance;
    }

    private Call call;


    /**
     * phone and fibertelCode are not read, so any credentials get the same failure.
     */
    public void loginFibertel(String phone, String fibertelCode, final ICallback iCallback){

        ResponseLogin mock = new ResponseLogin();
        mock.code = 3;
        mock.message = "Invalid User";

        iCallback.onErrorRequest(mock);

    }


    public void getTerms(final ICallback iCallback){

        ResponseTerms mock = new ResponseTerms();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }

    public void getFaq(final ICallback iCallback){

        ResponseFaq mock = new ResponseFaq();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);

    }

    public void getUserData(final ICallback iCallback){

        ResponseUserData mock = new ResponseUserData();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }





    /**
     * Differs from updateMoreUser only in the code and message it reports.
     */
    public void updateUser(User user, final ICallback iCallback){

        ResponseUserData mock =  new ResponseUserData() ;
        mock.code = -1;
        mock.message = "Error generic";

        iCallback.onErrorRequest(mock);
    }

    public void updateMoreUser(User user, final ICallback iCallback){

        ResponseUserData mock = new ResponseUserData();
        mock.code = 2;
        mock.message = "Invalid Token";

        iCallback.onErrorRequest(mock);
    }



}
