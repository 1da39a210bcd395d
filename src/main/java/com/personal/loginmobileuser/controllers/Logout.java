/*
 * Ends the user's session. The local token is always deleted and a logout tracked, and for the
 * fullauthm and autogestion flows the server session is also deleted through a background task.
 * The encoded token is read before the local copy is removed and is carried into the task. The
 * task reports to the listener only when the server answers HTTP 204.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;

public class Logout {
    /**
     * Public method to log out from the server
     * @param context context
     * @param listener listener
     * @param timeout timeout
     */
    public static void logoutFromServer(Context context, ListenerInterface listener, int timeout) {
        Configuration configuration = Configuration.get();
        String authenticationFlow = configuration.getAuthFlow();
        String encodedToken = "";
        try {
            // Read before Delete.deleteLocalToken runs so the task still has the token to send. On
            // an encoding failure it stays empty and no server call is made.
            encodedToken = Session.getSession().getToken();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Delete.deleteLocalToken();
        GoogleAnalyticsTrackerHelperLM.trackLogout();

        // The server call needs a non-empty token, one of the two flows and a connection. When any
        // of these is missing, the listener gets no callback at all.
        if (!encodedToken.equals("")) {
            if (authenticationFlow.equals("fullauthm") || authenticationFlow.equals("autogestion")) {
                if (Utils.isConnectedToInternet(context)) {
                    Logout logout = new Logout();
                    HttpDeleteTokenAsyncTask task = logout.new HttpDeleteTokenAsyncTask(context, listener, timeout, encodedToken);
                    task.execute();
                }
            }
        }
    }

    /**
     * DELETE Token asynctask
     */
    private class HttpDeleteTokenAsyncTask extends AsyncTask<String, Void, Integer> {
        Context incomingContext;
        ListenerInterface incomingLogoutListener;
        int incomingTimeout;
        String incomingEncodedToken;
        public HttpDeleteTokenAsyncTask(Context context, ListenerInterface logoutListener, int timeout, String encodedToken) {
            this.incomingContext = context;
            this.incomingLogoutListener = logoutListener;
            this.incomingTimeout = timeout;
            this.incomingEncodedToken = encodedToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground (String... params) {
            // Starts at 0, so a request that throws leaves 0, which onPostExecute ignores.
            Integer errorCode = 0;

                try {
                    errorCode = Requests.deleteSessionFromServer(this.incomingEncodedToken, this.incomingTimeout);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            // Only 204 No Content counts as success, and the listener, which may be null, then
            // receives "204". Any other status gives no callback.
            if (errorCode == HttpURLConnection.HTTP_NO_CONTENT) {
            	if(this.incomingLogoutListener != null){
            		this.incomingLogoutListener.onComplete(String.valueOf(errorCode));
            	}
            }
        }
    }
}
