/*
 * Shows the lines linked to the current session as a list of radio rows and lets the user move the
 * session to another line. Each resume fetches user data in the background, stores the returned
 * associated lines in the session and rebuilds the rows. Tapping a row leads either to a confirm
 * dialog and an authenticated PUT, when the session's authentication method is "CLAVE_NUMERICA",
 * or to a PIN dialog otherwise. Both paths end in lineSwitched, which parses the reply, saves the
 * new token and hands it back through the static listener or as an activity result. Failures go
 * through ProcessError and swap the scrolling content for the info_not_available view.
 */
package com.personal.loginmobileuser.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.GetTokenPin;
import com.personal.loginmobileuser.controllers.ProcessError;
import com.personal.loginmobileuser.dialogs.ValidatePinDialog;
import com.personal.loginmobileuser.entity.User;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.http.Requests;
import com.personal.loginmobileuser.listeners.OnSwitchLineListener;
import com.personal.loginmobileuser.listeners.OnSwitchLineListenerInsecure;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSwitchLineActivity extends AppCompatActivity implements
        View.OnClickListener {
	/**
	 * Extra key under which lineSwitched returns the new token in the result Intent, used only
	 * when no listener has been set.
	 */
	public static final String NEW_TOKEN = "newToken";
	private static final int SELECTED_LINE = 101;

	private ScrollView content_body_scroll;
	private ScrollView info_not_available;

	private LinearLayout radioContainer;
	private RadioGroup radioGroup;
	/**
	 * Picks the PIN prompt text in performInsecureSwitch: true gives the first prompt naming the
	 * line, false gives the after-error prompt. It is set true in onCreate and when the PIN dialog
	 * is cancelled, and cleared once the first prompt has been shown.
	 */
	private boolean firstTime;

	/**
	 * Created by the confirm dialog's Continue button and dismissed in
	 * HttpPutLoginAsyncTask.onPostExecute, which relies on it having been set first.
	 */
	private ProgressDialog progressDialog;
	private Context context;

	private boolean isFirst = true;
	/**
	 * Static so a caller can set it before this activity starts. It is cleared after a successful
	 * switch, or when the user leaves via up or back, so a later launch does not reuse it.
	 */
	private static OnSwitchLineListener switchLineListener;
	private RelativeLayout rLProgress;

	protected Dialog validatePinDialog;


	/**
	 * Replaces any listener already set; lineSwitched then passes the new token to this listener
	 * instead of to setResult.
	 */
	public static void setListener(OnSwitchLineListener listener) {
		switchLineListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_switch_line);
		// Actionbar changes
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(R.color.activities_actionbar_grey)));
		actionBar.setHomeAsUpIndicator(R.drawable.lm_arrow_left);

		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent))); // Hides the icon

		context = this;
		// Screen tracking is sent only while a connection is available.
		if(Utils.isConnectedToInternet(this)) {
			GoogleAnalyticsTrackerHelperLM
					.trackUserSwitchLineActivityScreen();
		}
		firstTime = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are looked up and a new data request is started on every resume, so the row list
		// is rebuilt from the server each time the activity returns to the foreground.
		rLProgress = (RelativeLayout) findViewById(R.id.rLProgress);
		rLProgress.setVisibility(View.INVISIBLE);
		radioContainer = (LinearLayout) findViewById(R.id.radioContainer);
		content_body_scroll = (ScrollView) findViewById(R.id.content_body_scroll);
		info_not_available = (ScrollView) findViewById(R.id.info_not_available);
		requestData();
	}

	/**
	 * Restores the content view before each attempt, so a retry after an error shows the list
	 * again. When offline, no request is made; GET_DATA_FAIL is reported and the unavailable view
	 * is shown. retryListener also calls this method.
	 */
	private void requestData() {
		info_not_available.setVisibility(View.GONE);
		content_body_scroll.setVisibility(View.VISIBLE);
		if(Utils.isConnectedToInternet(context)) {
			// The timeout of 0 is passed unchanged to Requests, and the token comes from
			// GetTokenPin's local store rather than from the Session.
			new HttpGetSessionDataAsyncTask(0, GetTokenPin.getLocalToken()).execute();
		}
		else
		{
			new ProcessError(context,ErrorTable.GET_DATA_FAIL, null);
			content_body_scroll.setVisibility(View.GONE);
			info_not_available.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the old rows first so repeated calls on each resume don't duplicate them. Example:
	 * if the associated lines are "111~222", the current line is "222" and the default is "111",
	 * two rows result; the second has its radio checked and the first shows the default-line
	 * label.
	 */
	private void inflateViews() {
		if (radioContainer.getChildCount() > 0) {
			radioContainer.removeAllViews();
		}
		Session session = Session.getSession();
		if (session != null) {
			String selectedLine = session.getCurrentLine();
			String defaultLine = session.getDefaultLine();

			LayoutInflater inflater = LayoutInflater.from(this);
			ArrayList<String> assositedLines = getAssositedLines(
					session.getAssociatedLines(), session.getCurrentLine());
			if (assositedLines != null && assositedLines.size() > 0) {
				for (String assositedLine : assositedLines) {
					LinearLayout item = (LinearLayout) inflater.inflate(
							R.layout.radio_item_line, null);
					TextView lineTextView = (TextView) item
							.findViewById(R.id.radioItem_line_textView);
					lineTextView.setText(assositedLine);

					if (assositedLine.equals(defaultLine)) {
						TextView itemDefaultLine = (TextView) item
								.findViewById(R.id.radioItem_defaultline_textView);
						itemDefaultLine.setVisibility(View.VISIBLE);
					}
					RadioButton radioButton = (RadioButton) item
							.findViewById(R.id.radioItem_radioButton);
					// The checked state comes only from the session's current line. Taps do not
					// toggle it, and onClick reads it to detect a tap on the line already
					// selected.
					radioButton.setChecked(assositedLine.equals(selectedLine));
					// The whole row is the click target. onClick finds the row by reference among
					// radioContainer's children and reads the line string from this tag.
					item.setOnClickListener(this);
					item.setTag(assositedLine);
					radioContainer.addView(item);
				}
			}
		}
	}

	/**
	 * Splits the session string on "~" and keeps the order. An empty string splits into one empty
	 * element, so inflateViews would show a single blank row.
	 */
	private ArrayList<String> getAssositedLines(String lines,
			String defaultLine) {
		ArrayList<String> assositedLines = new ArrayList<>();
		String lines_[] = lines.split("~");
		for (int i = 0; i < lines_.length; i++) {
			assositedLines.add(lines_[i]);
		}
		return assositedLines;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			switchLineListener = null;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		switchLineListener = null;
		super.onBackPressed();
	}

    /**
     * result is the raw server body and switchLine is the requested line, which is used only to
     * reopen the PIN dialog. Success requires all five keys token, currentLine, defaultLine,
     * isSwitchable and associatedLines. authenticationMethod is also read but is not among the
     * checked keys, so a reply without it raises JSONException and takes the generic failure path.
     */
    public void lineSwitched(String result, final String switchLine) {

		String token = "";
    	boolean isSwitchable = false;
    	String currentLine = "";
    	String defaultLine = "";
		String authenticationMethod = "";
    	JSONArray assositedLines = null;
		try {
            if (result != null && !result.trim().equals("")) {
                try {
                    JSONObject loginPutResponse = new JSONObject(result);
                    boolean isSuccess = loginPutResponse.has("token")
                            && loginPutResponse.has("currentLine")
                            && loginPutResponse.has("defaultLine")
                            && loginPutResponse.has("isSwitchable")
                            && loginPutResponse.has("associatedLines");
					// An error reply is marked by a "code" key. It is only looked at when the five
					// success keys are not all present. A reply with neither passes through
					// without any UI change.
					final boolean wrongPin = loginPutResponse.has("code");
                    if (isSuccess) {
                        currentLine = loginPutResponse.getString("currentLine");
                        token = loginPutResponse.getString("token");
                        defaultLine = loginPutResponse.getString("defaultLine");
                        isSwitchable = loginPutResponse
                                .getBoolean("isSwitchable");
						authenticationMethod = loginPutResponse
								.getString("authenticationMethod");
                        assositedLines = loginPutResponse
                                .getJSONArray("associatedLines");

						// The token must be non-blank, and currentLine must not be the text
						// "null", which is what getString yields for a JSON null.
						if( !token.trim().equals("") &&  !currentLine.trim().equals("null") ) {


                            Session.getSession().saveToken(
                                    token,
                                    currentLine,
                                    defaultLine,
                                    isSwitchable,
                                    assositedLines,
									authenticationMethod, true, true);

                            if (Utils.isConnectedToWifi(this)) {
                                GoogleAnalyticsTrackerHelperLM.trackSwitchLineOk();
                            }
                            // Only one delivery path is used: the listener if one is set,
                            // otherwise a RESULT_OK Intent carrying NEW_TOKEN. The listener is
                            // then cleared so a later launch starts without it.
                            if (switchLineListener != null) {
                                switchLineListener.onSwitchLine(token);
                            } else {
                                Intent data = new Intent();
                                data.putExtra(NEW_TOKEN, token);
                                setResult(RESULT_OK, data);
                            }
                            switchLineListener = null;
                            finish();
                        } else {
                            // show UI of failure
                            new ProcessError(context,ErrorTable.UNEXPECTED_ERROR_CODE, null);
                            content_body_scroll.setVisibility(View.GONE);
                            info_not_available.setVisibility(View.VISIBLE);

                            if (Utils.isConnectedToWifi(this)) {
                                GoogleAnalyticsTrackerHelperLM.trackSwitchLineError();
                            }
                        }
                    }
                    else if( wrongPin ){
						int code = loginPutResponse.getInt("code");

						// In "CLAVE_NUMERICA" sessions, any code other than AUTHORIZATION_REQUIRED
						// is a failure. CANT_CREATE_SESSION_FOR_LINE is reported with
						// retryListener attached, so a retry reloads the data; every other code is
						// reported as SWITCH_LINE_ERROR. Otherwise the PIN dialog is reopened for
						// the same line, with the after-error text if a PIN prompt was already
						// shown.
						if( Session.getSession().getAuthenticationMethod().equals("CLAVE_NUMERICA") && code!=ErrorTable.AUTHORIZATION_REQUIRED ){
                        	// show UI of failure
							if( code == ErrorTable.CANT_CREATE_SESSION_FOR_LINE ) {
								new ProcessError(retryListener, context, code, true);
								content_body_scroll.setVisibility(View.GONE);
								info_not_available.setVisibility(View.VISIBLE);

							} else {
								code = ErrorTable.SWITCH_LINE_ERROR;
								new ProcessError(context, code, null);
								content_body_scroll.setVisibility(View.GONE);
								info_not_available.setVisibility(View.VISIBLE);
							}
						}
						else {
							performInsecureSwitch(switchLine);
						}
					}
                } catch (JSONException e) {
                    // show UI of failure
                    new ProcessError(context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
                    content_body_scroll.setVisibility(View.GONE);
                    info_not_available.setVisibility(View.VISIBLE);
                    if (Utils.isConnectedToWifi(this)) {
                        GoogleAnalyticsTrackerHelperLM.trackSwitchLineError();
                    }
                    e.printStackTrace();
                }
            } else {
                // A null or blank body reaches here, including the "" that HttpPutLoginAsyncTask
                // returns when its request throws.
                new ProcessError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN, null);
			    content_body_scroll.setVisibility(View.GONE);
			    info_not_available.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
                // show UI of failure
                new ProcessError(context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
                content_body_scroll.setVisibility(View.GONE);
                info_not_available.setVisibility(View.VISIBLE);
                if (Utils.isConnectedToWifi(this)) {
                    GoogleAnalyticsTrackerHelperLM.trackSwitchLineError();
                }
                e.printStackTrace();
            }
    }

	@Override
	public void onClick(View view) {
		// A tap on the row whose tag equals the session's current line does nothing. Otherwise the
		// loop finds the tapped child. If its radio is already checked the switch is cancelled,
		// else its tag becomes switchLine. Example: with current line "222", tapping the unchecked
		// row "111" routes "111" to the secure or the PIN path according to the session's
		// authentication method.
		boolean doChangeLine = (!view.getTag()
				.equals(Session.getSession().getCurrentLine()));
		if (doChangeLine) {
			String switchLine = "";
			for (int i = 0; i < radioContainer.getChildCount(); i++) {
				LinearLayout child = (LinearLayout) radioContainer
						.getChildAt(i);
				RadioButton radioButton = (RadioButton) child
						.findViewById(R.id.radioItem_radioButton);
				if (child == view) {
					if (radioButton.isChecked()) {
						doChangeLine = false;
					} else {
						switchLine = (String) child.getTag();
					}
				}
			}
			if (doChangeLine) {
				// switchLine stays "" when the tapped view is not one of radioContainer's
				// children, and then no switch starts.
				if (!switchLine.equals("")) {
					if (Session.getSession().getAuthenticationMethod()
							.equals("CLAVE_NUMERICA")) {
						performSecureSwitch(switchLine);
					} else {
						performInsecureSwitch(switchLine);
					}
				}
			}
		}
	}

	/**
	 * The confirm dialog names the target line, and Cancel does nothing. Continue, while online,
	 * shows the progress dialog and PUTs the session token and target line to the configured base
	 * URI plus "user-session". The reply comes back through HttpPutLoginAsyncTask into
	 * lineSwitched.
	 */
	private void performSecureSwitch(final String switchLine) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setPositiveButton(
						getResources()
								.getString(R.string.txt_dialog_msg_Continuar),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {
								if(Utils.isConnectedToInternet(context)) {
                                    progressDialog = ProgressDialog
                                            .show(UserSwitchLineActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.txt_cambio_lineas),
                                                    getResources()
                                                            .getString(
                                                                    R.string.txt_cambio_lineas_wait),
                                                    true);
                                    try {
                                        String url = Configuration.get().getUri()
                                                + "user-session";
                                        new HttpPutLoginAsyncTask(0, Session
                                                .getSession().getToken(),
                                                switchLine)
                                                .execute(url);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
								}
								else
								{
									new ProcessError(context,ErrorTable.GET_DATA_FAIL, null);
									content_body_scroll.setVisibility(View.GONE);
									info_not_available.setVisibility(View.VISIBLE);
								}
							}
						})
				.setNegativeButton(
						getResources().getString(
								R.string.txt_dialog_msg_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int which) {
							}
						})
				.setMessage(
						getResources().getString(R.string.txt_dialog_msg)
								+ " " + switchLine).create();
		dialog.show();
	}

	/**
	 * The PIN dialog reports one of three outcomes through the callback. "NOINTERNETDIALOG" shows
	 * the unavailable view. "CANCELDIALOG" resets firstTime so the next prompt names the line
	 * again. Any other string is a server reply and is passed to lineSwitched with the same line,
	 * which can reopen this dialog after a rejected PIN.
	 */
	private void performInsecureSwitch(final String lineToSwitch) {

		OnSwitchLineListenerInsecure SwitchLineListener = new OnSwitchLineListenerInsecure() {

			@Override
			public void onSwitchLineListenerInsecure(String result) {

				if( result.equals("NOINTERNETDIALOG") ){

					content_body_scroll.setVisibility(View.GONE);
					info_not_available.setVisibility(View.VISIBLE);
				}
				else if( !result.equals("CANCELDIALOG") ){

					lineSwitched(result, lineToSwitch);
				}
				else {
					firstTime = true;
				}
			}
		};

		String desc = "";
		// Example: the first tap on "111" gives the txt_ask_pin text formatted with "111". If the
		// PIN is rejected, lineSwitched calls back here and txt_ask_pin_after_error is shown
		// instead.
		if(firstTime) {
			desc = String.format(getResources().getString(R.string.txt_ask_pin), lineToSwitch);
			firstTime = false;
		}
		else {
			desc = getResources().getString(R.string.txt_ask_pin_after_error);
		}

		validatePinDialog = new ValidatePinDialog(context, 0, SwitchLineListener, lineToSwitch, desc);
		validatePinDialog.show();
	}

	/**
	 * Fetches user data for the list. rLProgress stays visible from onPreExecute until the end of
	 * onPostExecute. An IOException or URISyntaxException leaves the result "", which
	 * onPostExecute reports as CANT_CONNECT_VALIDA_PIN.
	 */
	private class HttpGetSessionDataAsyncTask extends
			AsyncTask<Void, Void, String> {
		private int timeout;
		private String token;

		public HttpGetSessionDataAsyncTask(int timeout, String token) {
			this.timeout = timeout;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rLProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String userServerResponse = "";
			try {
				userServerResponse = Requests.getUserDataFromServer(this.token,
						this.timeout);
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
			return userServerResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
				if (!result.trim().equals("")) {
						try {
							JSONObject response = new JSONObject(result);
							User user = new User(response);
							// Only the associated lines come from the server; they must be JSON
							// array text for the JSONArray parse. Token, current line, default
							// line, switchable flag and authentication method are copied back from
							// the session unchanged, and the rows are then rebuilt from the
							// updated session.
							if (user.getTpUser() != null) {
								String associatedLines = user.getTpUser()
										.getAssociatedLines();
								JSONArray assositedLines = new JSONArray(
										associatedLines);

                                Session.getSession().saveToken(
										Session.getSession().getStoredToken(),
                                        Session.getSession().getCurrentLine(),
                                        Session.getSession().getDefaultLine(),
                                        Session.getSession().getIsSwitchable(),
                                        assositedLines,
										Session.getSession().getAuthenticationMethod(), true, true);
								inflateViews();
							}
							// A "code" key is reported as an error even when the user parsed and
							// the rows were already rebuilt.
							if( response.has("code") ){

								int code = response.getInt("code");
								new ProcessError(context, code, null);
								content_body_scroll.setVisibility(View.GONE);
								info_not_available.setVisibility(View.VISIBLE);
							}

						} catch (JSONException e) {
							new ProcessError(context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
							content_body_scroll.setVisibility(View.GONE);
							info_not_available.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
					} else {
						new ProcessError(context, ErrorTable.CANT_CONNECT_VALIDA_PIN, null);
						content_body_scroll.setVisibility(View.GONE);
						info_not_available.setVisibility(View.VISIBLE);
					}

				 } catch (Exception e) {
					new ProcessError(context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
					content_body_scroll.setVisibility(View.GONE);
					info_not_available.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}

			} else {
				new ProcessError(context, ErrorTable.UNEXPECTED_ERROR_CODE, null);
				content_body_scroll.setVisibility(View.GONE);
				info_not_available.setVisibility(View.VISIBLE);
			}
			// Reached on every path because the catches don't return early, so the progress
			// overlay is always hidden.
			rLProgress.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * params[0] is the full "user-session" URL. An IOException or JSONException leaves the result
	 * "", which lineSwitched treats as a connection failure.
	 */
	private class HttpPutLoginAsyncTask extends AsyncTask<String, Void, String> {
		private int timeout;
		private String token;
		private String switchedLine;

		public HttpPutLoginAsyncTask(int timeout, String token,
                                     String switchedLine) {
			this.timeout = timeout;
			this.token = token;
			this.switchedLine = switchedLine;
		}

		@Override
		protected String doInBackground(String... params) {
			String loginServerResponse = "";
			try {
				loginServerResponse = Requests.loginPut(params[0], this.timeout, this.token,
                        this.switchedLine, "");
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
			return loginServerResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog shown by performSecureSwitch. lineSwitched then runs on the UI
			// thread, where it can update the views and reopen dialogs.
			progressDialog.dismiss();
			lineSwitched(result, switchedLine);
		}

	}



	/**
	 * Attached to ProcessError only for CANT_CREATE_SESSION_FOR_LINE. A nonzero code reloads the
	 * data through requestData, and a code of 0 leaves the screen as it is.
	 */
	private RetryListener retryListener = new RetryListener() {

		@Override
		public void retry(int code) {

			if( code!=0 ) {
				requestData();
			}
		}
	};
	
	
}
