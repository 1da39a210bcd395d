/*
 * Runs a full-screen login dialog where the user types the SMS code sent to a line given by the
 * caller, and can ask for the code to be sent again. onCreate builds the views, wires the
 * listeners and announces itself by local broadcast. login posts the line, app credentials and
 * code through one shared static Volley queue. A good reply saves the session in Session and then
 * either opens an AssociateDialog or closes the related dialogs and hands the token to the
 * listener. Error bodies are shown in the header banner. The back key reports a null token
 * instead.
 */
package com.personal.loginmobileuser.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.GetTokenAlternatives;
import com.personal.loginmobileuser.controllers.GetTokenSendSms;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.CustomJsonObjectRequest;
import com.personal.loginmobileuser.utils.MessagesHeader;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenSendSmsDialog extends Dialog implements RetryListener {
	private GetTokenSendSmsDialog dialogContext = this;
	private ImageView imageMessageHeader;
	private TextView headerMsgText;
	private TextView lblNumeroLinea;
	private TextView lblClaveSms;
	private EditText editTextPin;
	private Configuration incomingConfiguration;
	private TextView backButtonText = null;
	private LinearLayout linearBackButton;
	private Button btn_log_in;
	private LinearLayout linearMessageHeader;
	private ScrollView scrollMessageHeader;
	private String codArea;
	private String linea;
	private EditText editTextCodArea;
	private EditText editTextLinea;
	private Context incomingContext;
	/**
	 * Receives onComplete with the token on success, or with null when the back key closes the
	 * dialog.
	 */
	ListenerInterface incomingGetTokenListener;
	private Button login_btn_sms_log_in;
	/**
	 * Milliseconds. Used as the first attempt's Volley timeout and passed to the async tasks.
	 */
	private int incomingTimeout;
	private RelativeLayout rLProgress;
	private String incomingUserlineInput;
	private TextView body_title_app_name;
	private TextView helpText;
	private String SMSMessageText;
	/**
	 * Set to false in initViews and flipped to true by the watcher on the line field.
	 */
	private Boolean valuesChanged;
	public static final String ACTION_LOGIN_SCREEN_DISPLAYED = "TP_LOGIN_SCREEN_DISPLAYED";
	public static final String ANDROID_OS_PARAM = "Android";

	public static final String PREFERENCES_LOGIN = "TP_LOGIN";
	public static final String PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE = "refreshUserLoginDataWhenAvailable";

	/**
	 * Static so the static dismissDialogs can reach it. It holds only the most recent
	 * AssociateDialog made by any instance.
	 */
	private static AssociateDialog associateDialog;

	/**
	 * Created lazily by getRequestQueue and shared by every instance of this dialog.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Only stores the inputs; no view exists until onCreate runs, so nothing here may touch the
	 * layout.
	 */
	public GetTokenSendSmsDialog(Context context, ListenerInterface gtl,
								 Configuration conf, int timeout, String userlineInput) {
		super(context);
		this.incomingContext = context;
		this.incomingConfiguration = conf;
		this.incomingGetTokenListener = gtl;
		this.incomingTimeout = timeout;
		this.incomingUserlineInput = userlineInput;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_sms);
		// Sizing the window to match the parent after the content is set makes the dialog fill the
		// screen; the transparent background leaves only the layout visible.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// initListeners and initWatchers use the views found here, so this call must come first.
		initViews();
		initListeners();
		initWatchers();
		notifyLoginScreenDisplayed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Track screen in GA
		GoogleAnalyticsTrackerHelperLM.trackSendSmsScreen();

	}

	@Override
	public void show() {
		super.show();

	}
	
	private void initViews(){
		// The line number sits between two string resources; the result is reused each time the
		// info banner is restored.
		SMSMessageText = incomingContext.getResources().getString(R.string.info_msg_sms_sent_part1) + " " +
						 incomingUserlineInput + " " +
						 incomingContext.getResources().getString(R.string.info_msg_sms_sent_part2);
		scrollMessageHeader = (ScrollView)findViewById(R.id.content_body_scroll);
		linearMessageHeader = (LinearLayout)findViewById(R.id.relativeMsgHeader);
		imageMessageHeader = (ImageView)findViewById(R.id.imgCruz);
		backButtonText = (TextView) findViewById(R.id.backText);
		headerMsgText = (TextView)findViewById(R.id.txtMsgHeader);
		lblNumeroLinea = (TextView)findViewById(R.id.txtLineNumberLbl);
		lblClaveSms = (TextView)findViewById(R.id.txtPinNumberLbl);
		linearBackButton = (LinearLayout)findViewById(R.id.linearHeader);
		body_title_app_name = (TextView) findViewById(R.id.body_title_app_name);
		rLProgress = (RelativeLayout) findViewById(R.id.rLProgress);
		// Hidden until a login request starts; both login callbacks hide it again.
		rLProgress.setVisibility(View.INVISIBLE);
		
		// Obtiene datos del formulario
		editTextCodArea = (EditText) findViewById(R.id.editTextCodArea);
		editTextLinea = (EditText) findViewById(R.id.editTextLinea);
		// The line comes from the caller and cannot be edited here; the form only collects the
		// code.
		editTextLinea.setEnabled(false);
		editTextLinea.setText(incomingUserlineInput);
		editTextPin = (EditText) findViewById(R.id.editTextPin);
		// Restricts the code field to the numeric keyboard.
		editTextPin.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// Se hace visible el enlace para enviar un SMS
		helpText = (TextView) findViewById(R.id.login_body_no_key);
		helpText.setVisibility(View.VISIBLE);
		
		// Asigna fuentes
		Typeface latoRegular = Typeface.createFromAsset(
				incomingContext.getAssets(), "fonts/Lato/Lato-Regular.ttf");
		Typeface typefaceRegular = Typeface.createFromAsset(
				incomingContext.getAssets(), "fonts/Roboto/Roboto-Regular.ttf");
		Typeface typefaceMedium = Typeface.createFromAsset(
				incomingContext.getAssets(), "fonts/Roboto/Roboto-Medium.ttf");
		backButtonText.setTypeface(typefaceRegular);
		headerMsgText.setTypeface(typefaceRegular);
		body_title_app_name.setTypeface(latoRegular);
		lblNumeroLinea.setTypeface(typefaceRegular);
		editTextLinea.setTypeface(typefaceRegular);
		lblClaveSms.setTypeface(typefaceRegular);
		helpText.setTypeface(typefaceRegular);

		// Define el padding de los edittext
		final int paddingLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
		final int paddingRight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
		final int paddingTop = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
		final int paddingBottom = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, incomingContext.getResources().getDisplayMetrics());
		editTextCodArea.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		editTextLinea.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		btn_log_in = (Button) findViewById(R.id.btn_log_in);
		login_btn_sms_log_in = (Button) findViewById(R.id.login_btn_sms_log_in);
		login_btn_sms_log_in.setTypeface(typefaceMedium);
		// The banner opens in info style, telling the user where the SMS was sent.
		showInfoMessageHeader(SMSMessageText);
		valuesChanged = false;
		// The MSISDN lookup runs only on mobile data; on Wi-Fi or offline, codArea and linea stay
		// null.
		if (Utils.isConnectedToInternet(incomingContext) && !Utils.isConnectedToWifi(incomingContext)){
			new HttpGetMsisdnAsyncTask(incomingTimeout).execute();
		}
	}

	private void initListeners(){
		login_btn_sms_log_in.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Always passes true, so only the code length and connectivity decide whether a
				// request is sent.
				login(true);
				GoogleAnalyticsTrackerHelperLM.trackSendSMSBtn();
			}
		});

		helpText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Lets the user ask the server to send the SMS again.
				sendSmsCode();
			}
		});

		linearBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GoogleAnalyticsTrackerHelperLM.trackLoginSMSBackBtnOk();
				// Closes without calling the listener, unlike the back key, which reports null.
				dismiss();
			}
		});
		
		imageMessageHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMessageHeader();
			}
		});
	}

	private void login(boolean conLinea) {
		// Spaces are stripped before the length check, so "12 34" counts as four digits.
		String pin = editTextPin.getText().toString().replace(" ", "");
		// The configured length is a string; a value that is not numeric makes Integer.valueOf
		// throw NumberFormatException here.
		int tamClave = Integer.valueOf(incomingConfiguration.getPinLength());
			
		// With a configured length of "4", "1234" is sent, "" shows EMPTY_SMS_CODE and "123" shows
		// INCORRECT_SMSCODE_LENGTH.
		if (pin.length() == tamClave && conLinea) {
			if (Utils.isConnectedToInternet(incomingContext)){
				rLProgress.setVisibility(View.VISIBLE);
				// A single RequestQueue is shared across calls.
				RequestQueue queue = getRequestQueue();
				String url = Configuration.get().getUri() + "user-session?type=sms";

				// Post params to be sent to the server
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user", incomingUserlineInput);
				params.put("applicationId", incomingConfiguration.getAppId());
				params.put("applicationSecret", incomingConfiguration.getAppSecret());
				params.put("password", pin);

				// A JsonObjectRequest built with a non-null body is sent by Volley as a POST, with
				// the map serialized as the JSON body.
				JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							rLProgress.setVisibility(View.INVISIBLE);
							// toString(4) can throw JSONException, which the outer catch only
							// prints.
							VolleyLog.v("Response:%n %s", response.toString(4));
							try {
								// If any of the five keys is missing, the reply is dropped
								// silently after the overlay is hidden. authenticationMethod is
								// not checked here, so if it is absent getString throws and the
								// inner catch shows UNEXPECTED_ERROR_CODE.
								if (response.has("token") && response.has("currentLine") && response.has("defaultLine")
										&& response.has("isSwitchable") && response.has("associatedLines")){
									String token = response.getString("token");
									String currentLine = response.getString("currentLine");
									String defaultLine = response.getString("defaultLine");
									Boolean isSwitchable = response.getBoolean("isSwitchable");
									String authenticationMethod = response.getString("authenticationMethod");
									JSONArray associatedLines = response.getJSONArray("associatedLines");

									// Track user login lines
									if (associatedLines.length() == 0){
										GoogleAnalyticsTrackerHelperLM.trackWithoutAssociatedLines();
									}

									// A blank token leaves the dialog open with no message.
									if (! token.trim().equals("")){
										// getString turns a JSON null into the text "null". When
										// the configuration requires lines, the session is saved
										// with the last flag false and an AssociateDialog opens
										// over this one, which stays open.
										if (currentLine.trim().equals("null") && Configuration.get().getTpUserWithLinesRequired()){
											Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, true, false);
											associateDialog = new AssociateDialog(incomingContext, Session.getSession().getToken());
											associateDialog.show();
										}
										else{
											// Save user session in memory
											Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, true, true);

											// Track user success SMS
											GoogleAnalyticsTrackerHelperLM.trackUserSMS();

											// The flag is stored before the dialogs close and the
											// listener runs, so the caller can already see it
											// inside onComplete.
											setRefreshUserLoginDataWhenAvailable();
											dismiss();
											dismissDialogs();
											dismissGetTokenAlternativesDialog();
											incomingGetTokenListener.onComplete(token);
											GoogleAnalyticsTrackerHelperLM.trackLoginSMSIngresarSMSOk();
										}
									}
								}
							} catch (Exception e) {
								showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
								e.printStackTrace();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GoogleAnalyticsTrackerHelperLM.trackLoginSMSIngresarSMSError2();
						rLProgress.setVisibility(View.INVISIBLE);
						VolleyLog.e("Error: ", error.getMessage());
						String errorCode;
						try {
							// Timeouts and connection failures carry no networkResponse, so they
							// only hide the overlay and show no message.
							if (error.networkResponse != null){
								errorCode = new String(error.networkResponse.data,"UTF-8");
								try {
									JSONObject jsonObject = new JSONObject(errorCode);
									
									// A JSON error body without "code" shows nothing.
									if (jsonObject.has("code")){
										int code = jsonObject.getInt("code");
										// The server code INVALID_LOGIN_DATA_SMS is shown to the user
										// as INVALID_SMS_CODE. Every other code is passed through
										// unchanged.
										if (code == ErrorTable.INVALID_LOGIN_DATA_SMS){
											showErrorMessageHeader(ErrorTable.INVALID_SMS_CODE);
										}
										else{
											showErrorMessageHeader(code);
										}
									}
								} catch (JSONException e) {
									showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
									e.printStackTrace();
								}
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				});

				// Adding request to request queue
				req.setRetryPolicy(new DefaultRetryPolicy(
						incomingTimeout,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				queue.add(req);
			}
			else{
				// Nothing is queued when there is no connection.
				showErrorMessageHeader(ErrorTable.GET_DATA_FAIL);
			}
		}
		else{
			if (pin.length() == 0){
				showErrorMessageHeader(ErrorTable.EMPTY_SMS_CODE);
			}
			else{
				showErrorMessageHeader(ErrorTable.INCORRECT_SMSCODE_LENGTH);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the alternatives dialogs whenever this dialog stops, whether it is dismissed or
		// its window is hidden.
		dismissGetTokenAlternativesDialog();
	}
	
	@SuppressLint("NewApi")
	private void dismissGetTokenAlternativesDialog() {
		// Activity.isDestroyed exists only from API 17, so on older devices nothing is dismissed.
		// The cast requires the dialog to have been built with an Activity context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (! ((Activity) incomingContext).isDestroyed()){
				GetTokenAlternatives.dismissDialogs();
			}
		}
	}

	private void initWatchers(){
		// Only the line field is watched. It is filled in initViews before this listener is added,
		// so that first setText does not set valuesChanged.
		TextWatcher valuesWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
				valuesChanged = true;
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		};

		editTextLinea.addTextChangedListener(valuesWatcher);
	}

	private void notifyLoginScreenDisplayed() {
		// Notificar a la app que se lanzó el login
		Intent returnIntent = new Intent(ACTION_LOGIN_SCREEN_DISPLAYED);
		LocalBroadcastManager.getInstance(incomingContext).sendBroadcast(returnIntent);
	}

	private void setRefreshUserLoginDataWhenAvailable() {
		// apply writes the flag to disk asynchronously; readers in this process see it at once
		// through the same preferences.
		SharedPreferences pref = incomingContext.getSharedPreferences(PREFERENCES_LOGIN,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREFERENCE_REFRESH_USER_LOGIN_DATA_WHEN_AVAILABLE, true);
		editor.apply();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key dismisses the dialog and reports a null token. The event still goes to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			incomingGetTokenListener.onComplete(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void retry(int requestCode){
		// Request code 3 replays the login button click, so the code is read again and the
		// send-SMS tracking fires again.
		if (requestCode == 3){
			login_btn_sms_log_in.performClick();
		}
	}

	/**
	 * Closes the last AssociateDialog made by any instance, then the dialogs tracked by
	 * GetTokenSendSms and ProcessError.
	 */
	public static void dismissDialogs(){
		if(associateDialog != null){
			associateDialog.dismiss();
		}
		GetTokenSendSms.dismissDialogs();
		ProcessError.dismissDialogs();
	}

	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The application context is used so the long-lived static queue does not hold the
			// Activity that owns this dialog.
			requestQueue = Volley.newRequestQueue(incomingContext.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Uses the same body as login but without the password. No connectivity check is made, and the
	 * callbacks hide the progress overlay in case it is showing.
	 */
	public void sendSmsCode() {
		RequestQueue queue = getRequestQueue();
		String url = Configuration.get().getUri() + "user-session/sms";

		// Post params to be sent to the server
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", incomingUserlineInput);
		params.put("applicationId", incomingConfiguration.getAppId());
		params.put("applicationSecret", incomingConfiguration.getAppSecret());

		CustomJsonObjectRequest sendSmsRequest = new CustomJsonObjectRequest(CustomJsonObjectRequest.Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Restores the info banner and hides the resend link. Only initViews makes
						// the link visible, so after one successful resend it stays hidden for
						// this instance.
						showInfoMessageHeader(SMSMessageText);
						rLProgress.setVisibility(View.INVISIBLE);
						helpText.setVisibility(View.INVISIBLE);
						GoogleAnalyticsTrackerHelperLM.trackLoginSMSReenviarSMSOk();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						rLProgress.setVisibility(View.INVISIBLE);
						VolleyLog.e("Error: ", error.getMessage());
						GoogleAnalyticsTrackerHelperLM.trackLoginSMSReenviarSMSError2();
						String errorCode;
						try {
							// Same decoding as in login, but every server code is shown unchanged,
							// with no remapping for SMS errors.
							if(error.networkResponse != null){
								errorCode = new String(error.networkResponse.data,"UTF-8");
								try {
									JSONObject jsonObject = new JSONObject(errorCode);

									if (jsonObject.has("code")){
										int code = jsonObject.getInt("code");
										showErrorMessageHeader(code);
									}
								} catch (JSONException e) {
									showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
									e.printStackTrace();
								}
							}
						} catch (UnsupportedEncodingException e1) {
							showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
							e1.printStackTrace();
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String,String> headers = new HashMap<String, String>();
				headers.put("X-Password-Max-Length", incomingConfiguration.getPinLength());
				headers.put("X-Device-Os", ANDROID_OS_PARAM);
				return headers;
			}
		};

		// Adding request to request queue
		sendSmsRequest.setRetryPolicy(new DefaultRetryPolicy(
				incomingTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(sendSmsRequest);
	}
	
	private void showErrorMessageHeader(int code){	
		// ProcessError styles the banner and fills in the message for the code. Scrolling to the
		// top keeps the banner in view when the form is scrolled down.
		new ProcessError().showError(incomingContext, code, linearMessageHeader, headerMsgText, imageMessageHeader);
		scrollMessageHeader.fullScroll(ScrollView.FOCUS_UP);
		linearMessageHeader.setVisibility(View.VISIBLE);
	}
	
	private void showInfoMessageHeader(String msg){
		new MessagesHeader().setInfoStyle(incomingContext, linearMessageHeader, imageMessageHeader, headerMsgText, msg);
		scrollMessageHeader.fullScroll(ScrollView.FOCUS_UP);
		linearMessageHeader.setVisibility(View.VISIBLE);
	}
	
	private void hideMessageHeader(){
		scrollMessageHeader.fullScroll(ScrollView.FOCUS_UP);
		// INVISIBLE keeps the banner's space in the layout, so the form does not shift when it
		// closes.
		linearMessageHeader.setVisibility(View.INVISIBLE);
	}
		
	/**
	 * A 3G login over the older Requests client. Its result handling mirrors login's success path
	 * but also shows a "code" field from the reply.
	 */
	private class HttpPostLoginAsyncTask extends AsyncTask<String, Void, String> {
		int timeout;
		Boolean incomingIs3gLogin;
		String incomingUser;

		public HttpPostLoginAsyncTask(int timeoutInput, Boolean is3gLoginInput, String userInput){
			timeout = timeoutInput;
			incomingIs3gLogin = is3gLoginInput;
			incomingUser = userInput;
		}

		@Override
		protected void onPreExecute() {
			rLProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... path) {
			String loginResult = "";
			try {
				// Only the path "user-session?type=3g" triggers a request, against the 3G base
				// URI. Any other path or a caught exception returns "", which onPostExecute shows
				// as CANT_CONNECT_VALIDA_PIN.
				if (path[0].equals("user-session?type=3g")){
					loginResult = Requests.loginPost(Configuration.get().getUri3g() + path[0], incomingConfiguration, timeout, null, null, true);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return loginResult;
		}

		@Override
		protected void onPostExecute(String result) {
			rLProgress.setVisibility(View.INVISIBLE);
			if (result != null){
				try {
					if (! result.trim().equals("")){
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("token") && jsonObject.has("currentLine") && jsonObject.has("defaultLine")
									&& jsonObject.has("isSwitchable") && jsonObject.has("associatedLines")){
								String token = jsonObject.getString("token");
								String currentLine = jsonObject.getString("currentLine");
								String defaultLine = jsonObject.getString("defaultLine");
								Boolean isSwitchable = jsonObject.getBoolean("isSwitchable");
								String authenticationMethod = jsonObject.getString("authenticationMethod");
								JSONArray associatedLines = jsonObject.getJSONArray("associatedLines");
								
								// Track user login lines
								if (associatedLines.length() == 0){
									GoogleAnalyticsTrackerHelperLM.trackWithoutAssociatedLines();
								}
								
								if (! token.trim().equals("")){
									if (currentLine.trim().equals("null") && Configuration.get().getTpUserWithLinesRequired()){
										Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, true, false);
										associateDialog = new AssociateDialog(incomingContext, Session.getSession().getToken());
										associateDialog.show();
									}
									else{
										Session.getSession().saveToken(token, currentLine, defaultLine, isSwitchable, associatedLines, authenticationMethod, true, true);

										// Track user
										if (Utils.isConnectedToWifi(incomingContext)){
											GoogleAnalyticsTrackerHelperLM.trackUserLogin();
										}
										else{
											if (incomingIs3gLogin){
												GoogleAnalyticsTrackerHelperLM.track3gOtherLine();
											}
											else{
												GoogleAnalyticsTrackerHelperLM.track3gLogin();
											}
										}
										
										setRefreshUserLoginDataWhenAvailable();
										// Unlike login, this path does not call dismissDialogs or
										// close the alternatives dialogs before notifying the
										// listener.
										dismiss();
										incomingGetTokenListener.onComplete(token);
									}
								}
							}
							else if (jsonObject.has("code")){
								int code = jsonObject.getInt("code");
								showErrorMessageHeader(code);
							}
						} catch (JSONException e) {
							showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
							e.printStackTrace();
						}
					}
					else{
						showErrorMessageHeader(ErrorTable.CANT_CONNECT_VALIDA_PIN);
					}
				}catch (Exception e) {
					showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
					e.printStackTrace();
				}
			}
			else{
				showErrorMessageHeader(ErrorTable.UNEXPECTED_ERROR_CODE);
			}
		}
	}

	private class HttpGetMsisdnAsyncTask extends AsyncTask<String, Void, String> {
		int timeout;

		public HttpGetMsisdnAsyncTask(int timeoutInput){
			timeout = timeoutInput;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... url) {
			// Stays null if the request throws, and onPostExecute then does nothing.
			String line = null;
			try {
				line = Requests.getMsisdnFromServer(timeout);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return line;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null){
				// The dash must follow at least one character. For example, "11-12345678" gives
				// codArea "11" and linea "12345678", while "-123" is skipped.
				if (result.indexOf("-") > 0){
					String[] tokens = result.split("-");	        	
					codArea = tokens[0];
					// split drops trailing empty strings, so "11-" yields one token. linea is then
					// null and the missing-line error is tracked.
					linea = tokens.length > 1 ? tokens[1] : null;
					if (linea == null){
						GoogleAnalyticsTrackerHelperLM.track3gNotLineError();
					}
				}        
			}
		}
	}
}
