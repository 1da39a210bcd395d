/*
 * Fetches the signed-in user's data from the server and reports it to a ListenerUserInterface as
 * either a User or a LoginMobileException. The static entry point checks connectivity first, then
 * runs an inner AsyncTask. Its doInBackground sends the session token, and its onPostExecute
 * classifies the reply on the main thread. Every outcome the code checks ends in an onComplete or
 * onError call.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.exception.LoginMobileException;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.ListenerUserInterface;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserData {
    /**
     * Public method to get the user data
     * @param context context
     * @param listener listener
     * @param timeout timeout
     */
    public static void getUserDataFromServer(Context context, ListenerUserInterface listener, int timeout) {
        // Without a connection no task starts: the error is tracked in analytics and reported at
        // once with the CANT_CONNECT_VALIDA_PIN code.
        if (Utils.isConnectedToInternet(context)) {
            GetUserData getUserData = new GetUserData();
            // The inner task is non-static, so it is created through a GetUserData instance.
            HttpGetUserDataAsyncTask task = getUserData.new HttpGetUserDataAsyncTask(context, listener, timeout);
            task.execute();
        } else {
            GoogleAnalyticsTrackerHelperLM.trackDataBasicError();
            listener.onError(new LoginMobileException(ProcessError.getMessageFromError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));
        }
    }

    private class HttpGetUserDataAsyncTask extends AsyncTask<String, Void, String> {
        Context incomingContext;
        ListenerUserInterface incomingGetUserDataListener;
        int incomingTimeout;
        /**
         * Constructor of the class
         * @param context context
         * @param getUserDataListener incomingGetUserDataListener
         * @param timeout incomingTimeout
         */
        public HttpGetUserDataAsyncTask(Context context, ListenerUserInterface getUserDataListener, int timeout) {
            this.incomingContext = context;
            this.incomingGetUserDataListener = getUserDataListener;
            this.incomingTimeout = timeout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (String... params) {
            String userData = null;
            try {
                // The token is read on the background thread. If reading it or the request throws,
                // userData stays null and onPostExecute reports UNEXPECTED_ERROR_CODE.
                userData = Requests.getUserDataFromServer(Session.getSession().getToken(), this.incomingTimeout);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return userData;
        }

        @Override
        protected void onPostExecute(String result) {
          // Outcomes: null gives UNEXPECTED_ERROR_CODE, and a blank or whitespace-only reply gives
          // CANT_CONNECT_VALIDA_PIN. A JSON object is either a server error or user data.
          if (result != null) {
              if (!result.trim().equals("")) {
                  JSONObject userObj;
                  try {
                      userObj = new JSONObject(result);
                      // A reply carrying a code field is a server error and no User is built. For
                      // example, {"code": 5} reaches onError with code 5 and the message
                      // ProcessError maps to it.
                      if (userObj.has("code")) {
                          int code = userObj.getInt("code");
                          this.incomingGetUserDataListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, code), code));
                      } else {
                          User user = new User(userObj);
                          this.incomingGetUserDataListener.onComplete(user);
                      }

                  } catch (JSONException e) {
                      // Text that is not a JSON object, or a code field that is not an integer, is
                      // reported as UNEXPECTED_ERROR_CODE.
                      this.incomingGetUserDataListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
                      e.printStackTrace();
                  }
              } else {
                  this.incomingGetUserDataListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));
              }
          } else {
              this.incomingGetUserDataListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
          }
        }
    }
}
