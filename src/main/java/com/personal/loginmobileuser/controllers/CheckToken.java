/*
 * Looks up the signed-in user's data on a background thread and shows the user's selected line
 * number in a toast. check starts an inner AsyncTask that sends the session token to the server.
 * Its onPostExecute parses the reply into a User and picks the line from the TP user or, failing
 * that, the line user. Every failure is only logged, so the caller gets no result or error back.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.session.Session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckToken {

    public static void check(Context context, Uri data) {

        String scheme = data.getScheme();
        String host = data.getHost();

        try {
            CheckToken checkToken = new CheckToken();
            // The task is a non-static inner class, so it needs a CheckToken instance to be built.
            // The token is read here on the calling thread, and the request timeout passed is 0.
            // If reading the token throws, no task starts.
            HttpGetUserDataAsyncTask task = checkToken.new HttpGetUserDataAsyncTask(0, Session.getSession().getToken(), context);
            task.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private class HttpGetUserDataAsyncTask extends AsyncTask<Void, Void, String> {
        private int timeout;
        private String token;
        private Context context;

        public HttpGetUserDataAsyncTask(int timeout,String token,Context context) {
            this.context = context;
            this.timeout = timeout;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts as an empty string rather than null, so a failed request leaves a blank
            // result that onPostExecute skips without showing a toast.
            String result = "";
            try {
                result = Requests.getUserDataFromServer(token, timeout);
            } catch (IOException | URISyntaxException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                //TODO: Evaluar si este trycatch puede sobrar o no.
                if (result != null) {
                    if (!result.trim().equals("")) {
                        JSONObject userObj;
                        try {
                            userObj = new JSONObject(result);
                            User user = new User(userObj);

                            /*****************************************************
                             * Start TP / LineUser
                             *****************************************************/
                            String lineSelected;
                            // A TP user takes priority: its default line is used, and the line
                            // user's number is used only when there is no TP user.
                            if (user.getTpUser() != null) {
                                lineSelected = user.getTpUser().getDefaultLine();
                            } else {
                                lineSelected = user.getLineUser().getLineNumber();
                            }

                            // A line equal to the literal text "null" is not shown.
                            if (!lineSelected.equals("null")) {
                                Toast.makeText(this.context, lineSelected, Toast.LENGTH_SHORT).show();
                            }
                            /*****************************************************
                             * End TP / LineUser
                             *****************************************************/

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            } catch (Exception e) {
                // Logs any other exception raised while building the User or reading the line, so
                // none escapes onPostExecute on the main thread.
                e.printStackTrace();
            }
        }

    }
}
