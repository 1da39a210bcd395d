/*
 * Checks whether the stored session token is still accepted by fetching the user from the server
 * on a background task and turning the reply into a ListenerInterface callback. onComplete("true")
 * means the server returned a user, and onComplete("false") means the token expired and was
 * deleted. Every other outcome, including no connectivity, arrives through onError with an
 * ErrorTable code.
 */
package com.personal.loginmobileuser.controllers;

import android.content.Context;
import android.os.AsyncTask;

import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.exception.LoginMobileException;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateToken {

	/**
	 * When offline, onError is called synchronously on the caller's thread with
	 * CANT_CONNECT_VALIDA_PIN and no request is made.
	 */
	public static void validateTokenWithServer(Context context, ListenerInterface listener, int timeout){
		
		if (Utils.isConnectedToInternet(context)) {
			ValidateToken vt = new ValidateToken();
			// The task is an inner, non-static class, so an outer ValidateToken instance is needed
			// to create it.
			vt.new HttpGetDataAsyncTask(context, listener, timeout).execute();
		}
		else{
			listener.onError(new LoginMobileException(ProcessError.getMessageFromError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));
		}
	}
	
	/**Validates the token with the server*/
	private class HttpGetDataAsyncTask extends AsyncTask<String, Void, String> {

		Context incomingContext;
		ListenerInterface incomingValidateTokenListener;
		int incomingTimeout;

		public HttpGetDataAsyncTask(Context context, ListenerInterface listener, int timeout) {
			incomingContext=context;
			incomingValidateTokenListener=listener;
			incomingTimeout = timeout;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread; any checked encoding, protocol, URI or I/O failure is printed
		 * and becomes a null result, which onPostExecute reports as UNEXPECTED_ERROR_CODE.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			String jsonResponse = null;
			try {
				
				jsonResponse = Requests.getUserFromServer(Session.getSession().getToken(),incomingTimeout);

			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (final ClientProtocolException e) {
				e.printStackTrace();
			}  catch (final URISyntaxException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			
			return jsonResponse;
		}		

		/**
		 * Decision order: a blank body gives CANT_CONNECT_VALIDA_PIN. A body with tpUser or
		 * lineUser succeeds only if the built User has one of them non-null. A body with only a
		 * code maps TOKEN_EXPIRED to onComplete("false") and any other code to onError with that
		 * code. Anything else, or JSON that fails to parse, gives UNEXPECTED_ERROR_CODE.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			if(result!=null){
				try {
					if (!result.trim().equals("")) {
							int code;
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("tpUser") || jsonObject.has("lineUser")) {
									
									User userFromServer = new User(jsonObject);
									if ((userFromServer.getTpUser() != null) || (userFromServer.getLineUser() != null)) {

										incomingValidateTokenListener.onComplete("true");
										
									} else {
										incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
									}
								}
								else if (jsonObject.has("code")) {
									// Example: a body {"code": X} where X is not TOKEN_EXPIRED
									// reaches onError with code X and the text getMessageFromError
									// gives for X, which is the general message when X has no
									// case.
									code = jsonObject.getInt("code");
									if (code==ErrorTable.TOKEN_EXPIRED) {
										Session.getSession().deleteToken();
										incomingValidateTokenListener.onComplete("false");
									}else{
										incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, code), code));
									}
								}
								else {
									incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
								}

							} catch (final JSONException e) {
								incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
								e.printStackTrace();
							}
					} else {
						incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, ErrorTable.CANT_CONNECT_VALIDA_PIN), ErrorTable.CANT_CONNECT_VALIDA_PIN));

					}
				} catch (Exception e) {
					// This outer catch also covers exceptions thrown by the listener's own
					// callbacks, which are then reported as UNEXPECTED_ERROR_CODE.
					incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
					e.printStackTrace();
				}
				
			}else
				incomingValidateTokenListener.onError(new LoginMobileException(ProcessError.getMessageFromError(incomingContext, ErrorTable.UNEXPECTED_ERROR_CODE), ErrorTable.UNEXPECTED_ERROR_CODE));
		}
	}

}
