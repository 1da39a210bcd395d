/*
 * Sends the three infotainment requests (contracting a service, fetching opt-in HTML and
 * confirming an opt-in), each through its own inner AsyncTask. Every public method applies the
 * same guards. It reads the session token, treats a token of a single space as a cancelled login,
 * checks connectivity, and only then starts a task with a relative path. Each task reads the token
 * again on the background thread and joins the path to the configured infotainment base URI. It
 * then hands the raw server reply to the listener's onComplete, or an UNEXPECTED_ERROR_CODE
 * exception to onError when no reply came back.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.exception.LoginMobileException;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.RequestsInfotainment;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class Infotainment {

    /**
     * Argument order matters here: the task stores auth, idSuscription, idContract, email,
     * contenido and idSubscriptionRoot under differently named fields and posts them in its own
     * fixed order.
     */
    public static void getContract(Context context, ListenerInterface listener, String auth, Integer idSuscription, Integer idContract,
                                   String email, String contenido, String idSubscriptionRoot) {
        Infotainment orange = new Infotainment();
        try {
        	String token = Session.getSession().getToken();
        	// A token equal to one space is reported as "Login cancelled" through onComplete, not
        	// onError, so the listener receives it the same way as a server reply.
        	if(!token.equals(" ")) {
	            if (Utils.isConnectedToInternet(context)) {
	                HttpGetContractAsyncTask task = orange.new HttpGetContractAsyncTask(context, listener, auth, idSuscription, idContract,
	                                                                                    email, contenido, idSubscriptionRoot);
	                // Inside the task this relative path is concatenated to the configured
	                // infotainment URI as is, with no separator added, so the configured base has
	                // to supply any trailing slash.
	                task.execute("cdagssom/contratarServicio.php");
	            } else {
	                GoogleAnalyticsTrackerHelperLM.trackDataBasicError();
	                // With no connection the failure is tracked in analytics and reported through
	                // onError with CANT_CONNECT_VALIDA_PIN, and no task starts.
	                listener.onError(new LoginMobileException(ProcessError.getMessageFromError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));
	            }
        	} else {
        		listener.onComplete("Login cancelled");
        	}
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure while reading the token is reported through onComplete with a
            // fixed message, not through onError.
            listener.onComplete("Problem encoding login token");
        }
    }

    /**
     * Same guards as getContract. Here flag is an Integer that the task keeps as its type field,
     * and email is kept as the task's opt-in token field.
     */
    public static void getOptinHtml(Context context, ListenerInterface listener, Integer flag, String email) {
       
        Infotainment orange = new Infotainment();
        try {
        	String token = Session.getSession().getToken();
        	if(!token.equals(" ")) {
	            if (Utils.isConnectedToInternet(context)) {
	                
	            	HttpGetOptinHtmlAsyncTask task = orange.new HttpGetOptinHtmlAsyncTask(context, listener, flag, email);
	                task.execute("cdagssom/obtenerOptin.php");
	            } else {
	                GoogleAnalyticsTrackerHelperLM.trackDataBasicError();
	                listener.onError(new LoginMobileException(ProcessError.getMessageFromError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));
	            }
        	} else {
        		listener.onComplete("Login cancelled");
        	}
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onComplete("Problem encoding login token");
        }
    }


    /**
     * Same guards again. Here flag is a String, sent as the opt-in confirmation value, and email
     * goes along as the opt-in token.
     */
    public static void confirmOptin(Context context, ListenerInterface listener, String flag, String email) {

        Infotainment orange = new Infotainment();
        try {
            String token = Session.getSession().getToken();
            if(!token.equals(" ")) {
                if (Utils.isConnectedToInternet(context)) {

                    confirmOptinAsyncTask task = orange.new confirmOptinAsyncTask(context, listener, flag, email);
                    task.execute("cdagssom/confirmarContratacion.php");
                } else {
                    GoogleAnalyticsTrackerHelperLM.trackDataBasicError();
                    listener.onError(new LoginMobileException(ProcessError.getMessageFromError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));
                }
            } else {
                listener.onComplete("Login cancelled");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onComplete("Problem encoding login token");
        }


    }

    /**
     * Posts the opt-in confirmation. The result string is passed to onComplete unchanged; null,
     * after any caught exception, reaches onError.
     */
    private class confirmOptinAsyncTask extends AsyncTask<String, Void, String> {
        Context incomingContext;
        ListenerInterface incomingGetOptinListener;
        /**
         * Holds the flag argument; incomingTokenOptin below holds the email argument.
         */
        String incomingOptinConfirmation;
        String incomingTokenOptin;

        public confirmOptinAsyncTask(Context context, ListenerInterface listener, String flag, String email) {
            this.incomingContext = context;
            this.incomingGetOptinListener = listener;
            this.incomingOptinConfirmation = flag;
            this.incomingTokenOptin = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (String... params) {
            String result = null;
            try {
                // The token is read again here rather than passed in from confirmOptin, so it
                // reflects the session at the moment the task runs.
                String loginToken = Session.getSession().getToken();
                Configuration config = Configuration.get();
                result = RequestsInfotainment.confirmOptinPost(config.getUriInfotainment() + params[0], this.incomingOptinConfirmation, this.incomingTokenOptin, loginToken);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                this.incomingGetOptinListener.onComplete(result);
            } else {
                this.incomingGetOptinListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
            }
        }
    }

    /**
     * GET Opt-In HTML asynctask
     */
    private class HttpGetOptinHtmlAsyncTask extends AsyncTask<String, Void, String> {

        Context incomingContext;
        ListenerInterface incomingGetOptinListener;
        /**
         * Holds the flag argument, while incomingTokenOptin holds the email argument. Both are
         * sent to obtenerOptinPost with the login token last.
         */
        Integer incomingType;
        String incomingTokenOptin;

        public HttpGetOptinHtmlAsyncTask(Context context, ListenerInterface listener, Integer flag, String email) {
            this.incomingContext = context;
            this.incomingGetOptinListener = listener;
            this.incomingType = flag;
            this.incomingTokenOptin = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (String... params) {
            String result = null;
            try {
                String loginToken = Session.getSession().getToken();
                Configuration config = Configuration.get();
                // Returns null on any caught exception; the listener then gets onError.
                result = RequestsInfotainment.obtenerOptinPost(config.getUriInfotainment() + params[0], this.incomingType, this.incomingTokenOptin, loginToken);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-null reply, including an empty string or a server error body, goes to
            // onComplete as is; only null is treated as failure.
            if (result != null) {
                this.incomingGetOptinListener.onComplete(result);
            } else {
                this.incomingGetOptinListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
            }
        }
    }


    /**
     * POST Contract Service asynctask
     */
    private class HttpGetContractAsyncTask extends AsyncTask<String, Void, String> {
        Context incomingContext;
        ListenerInterface incomingGetContractListener;
        String incomingKeyAuth;
        Integer incomingServiceId;
        Integer incomingContenidoId;
        /**
         * Field names differ from the constructor's. Email is stored as incomingClientId and
         * idSubscriptionRoot as incomingKeyword, while idSuscription and idContract become the
         * service and content ids.
         */
        String incomingClientId;
        String incomingContenido;
        String incomingKeyword;

        public HttpGetContractAsyncTask(Context context, ListenerInterface listener, String auth, Integer idSuscription, Integer idContract,
                                        String email, String contenido, String idSubscriptionRoot) {
            this.incomingContext = context;
            this.incomingGetContractListener = listener;
            this.incomingKeyAuth = auth;
            this.incomingServiceId = idSuscription;
            this.incomingContenidoId = idContract;
            this.incomingClientId = email;
            this.incomingContenido = contenido;
            this.incomingKeyword = idSubscriptionRoot;
        }

        /**
         * onPreExecute
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground (String... params) {
            String result = null;
            try {
                String loginToken = Session.getSession().getToken();
                Configuration config = Configuration.get();
                // Arguments go in this order: auth key, service id, content id, login token,
                // client id, content, keyword. The login token sits fourth, between the ids and
                // the email.
                result = RequestsInfotainment.contratarServicioPost(config.getUriInfotainment() + params[0], this.incomingKeyAuth, this.incomingServiceId, this.incomingContenidoId,
                                                                    loginToken, this.incomingClientId, this.incomingContenido, this.incomingKeyword);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Every caught exception leaves null, which reaches the listener's onError.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply is forwarded unparsed, so a server-side error inside it reaches onComplete
            // rather than onError.
            if (result != null) {
                this.incomingGetContractListener.onComplete(result);
            } else {
                this.incomingGetContractListener.onError(new LoginMobileException(ProcessError.getMessageFromError(this.incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
            }
        }
    }

}
