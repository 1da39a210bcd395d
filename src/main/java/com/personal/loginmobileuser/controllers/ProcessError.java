/*
 * Turns an ErrorTable code into feedback for the user: a localized title and message, analytics
 * events, and one of several dialogs, or an inline header style through showError. The
 * constructors run processError at once, so building an instance is what shows the dialog.
 * Invalid-credential codes get an accept/forgot-key dialog, DEFAULT_PIN_VALUE gets a dialog that
 * places a phone call, and other codes get a RetryDialog whose dismissal reports back through the
 * RetryListener. The latest dialog of each kind is kept in a static field so dismissDialogs can
 * close them from anywhere.
 */
package com.personal.loginmobileuser.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.dialogs.HelpDialog;
import com.personal.loginmobileuser.dialogs.RetryDialog;
import com.personal.loginmobileuser.error.ErrorTable;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.listeners.ListenerInterface;
import com.personal.loginmobileuser.listeners.RetryListener;
import com.personal.loginmobileuser.manager.PermissionManager;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.MessagesHeader;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ProcessError {

	// Set only by the constructors that take a RetryListener; when null, processError shows the
	// RetryDialog without a retry button and attaches no dismiss listener.
	private RetryListener retryListener;
	
	// Shared by all instances and read only when a RetryDialog is dismissed, so the value it holds
	// at that moment decides whether the listener receives a login mode or 0.
	public static boolean retry = false;
	
	// Static holders for the most recently created dialog of each kind; a newer dialog replaces
	// the reference, so dismissDialogs can only close the latest one of each kind.
	public static RetryDialog retryDialog;
	
	public static AlertDialog invalidDataMessageDialog;
	
	public static AlertDialog defaultPinMessageDialog;

	private String buttonText;
	
	public static HelpDialog helpDialog;
	
	private LinearLayout linearLayout;
	private TextView textView;
	private ImageView imageView;

	// Login-mode flags chosen at construction; on retry the 3G flag is tested first, so if both
	// are true the listener receives 2, not 3.
	Boolean incomingIs3gLogin = false;
	
	Boolean incomingIsSmsLogin = false;
	
	/**
	 * No se utiliza listener
	 * @param context
	 * @param errorCode
	 */
	public ProcessError(Context context, int errorCode, @SuppressWarnings("rawtypes") ListenerInterface listener) {
		
		// Goes through the two-argument processError, which makes the RetryDialog non-cancelable.
		processError(context,errorCode);
	}
	public ProcessError() {
	}
	public ProcessError(RetryListener listener, Context context, int errorCode, @SuppressWarnings("rawtypes") ListenerInterface retryListener)
	{
		this.retryListener=listener;
		processError(context, errorCode);
	}
	/**
	 * Listener y logInAs3g
	 */
	public ProcessError(RetryListener listener, Context context, int errorCode, @SuppressWarnings("rawtypes") ListenerInterface retryListener, Boolean logInAs3g)
	{
		this.retryListener = listener;
		this.incomingIs3gLogin = logInAs3g;
		processError(context, errorCode);
	}
	/**
	 * Listener, logInAs3g y logInAsSms
	 */
	public ProcessError(RetryListener listener, Context context, int errorCode, @SuppressWarnings("rawtypes") ListenerInterface retryListener, Boolean logInAs3g, Boolean logInAsSms)
	{
		this.retryListener = listener;
		this.incomingIs3gLogin = logInAs3g;
		this.incomingIsSmsLogin = logInAsSms;
		processError(context, errorCode);
	}
	
	public ProcessError(RetryListener listener, Context context, int errorCode,boolean cancelable)
	{
		// Lets the caller choose whether the RetryDialog is cancelable; both login-mode flags stay
		// false here, so a retry always reports mode 1.
		retryListener=listener;
		processError(context, errorCode,cancelable );
	}
	private void processError(final Context context, final int errorCode, boolean cancelable)
	{
		String title       = getTitleFromError(context, errorCode);
		String errorMessage   = getMessageFromError(context, errorCode);
		// Starts true and is cleared by each code that shows its own dialog, so that dialog
		// replaces the RetryDialog instead of stacking on top of it.
		Boolean showRetryOption = true;

		// INVALID_LOGIN_DATA and INCORRECT_CREDENTIALS send the same analytics event, while
		// INVALID_SMS_CODE sends the SMS variant.
		if (errorCode == ErrorTable.INVALID_LOGIN_DATA){
			GoogleAnalyticsTrackerHelperLM.trackInvalidData(); // add GA
			createInvalidDataMessageDialog(context, errorCode);
			showRetryOption=false;
		}
		if (errorCode == ErrorTable.INCORRECT_CREDENTIALS){
			GoogleAnalyticsTrackerHelperLM.trackInvalidData(); // add GA
			createInvalidDataMessageDialog(context, errorCode);
			showRetryOption=false;
		}
		
		if (errorCode == ErrorTable.INVALID_SMS_CODE){
			GoogleAnalyticsTrackerHelperLM.trackInvalidDataSMS(); // add GA
			createInvalidDataMessageDialog(context, errorCode);
			showRetryOption=false;
		}
		
		if (errorCode == ErrorTable.DEFAULT_PIN_VALUE){
			createDefaultPinMessageDialog(context, errorCode);
			showRetryOption=false;
		}
		// Clears the stored session token but, unlike the codes above, still falls through to the
		// RetryDialog with the token-expired title and message.
		if(errorCode==ErrorTable.TOKEN_EXPIRED){
			Session.getSession().deleteToken();
			
		}

		if (showRetryOption == true) {

			// A retry button appears only when there is a listener to act on it; without one the
			// dialog only informs.
			boolean showRetryButton = false;
			if(retryListener!=null)
				showRetryButton = true;

			retryDialog = new RetryDialog(context,title,errorMessage,showRetryButton,cancelable);
			retryDialog.show();
			// Attached after show(); each dismissal sends exactly one callback: a login mode when
			// retry is true, otherwise 0.
			if(retryListener!=null){
				retryDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
	
					public void onDismiss(DialogInterface dialog) {
						// Example: retry true with incomingIs3gLogin false and incomingIsSmsLogin
						// true gives retry(3); retry false gives retry(0) whatever the flags are.
						if(retry == true){
							if (incomingIs3gLogin){
								retryListener.retry(2); // 3g Login
							}else if(incomingIsSmsLogin){
								retryListener.retry(3); // SMS login
							}else {
								retryListener.retry(1); // Common Login
							}
						}
						else{
							retryListener.retry(0);
						}						
						
					}
					
				});
			}
		
		}
	}
	private void processError(final Context context, final int errorCode)
	{
		processError(context, errorCode,false);
	}
	/**
	 * Muestra mensajes de error en las pantallas correspondientes
	 * @param context
	 * @param msg
	 * @param linearLayout
	 * @param textView
	 * @param imageView
	 */
	public void showError(Context context, int msg, LinearLayout linearLayout, TextView textView, ImageView imageView){

		// Resolves the text with the same table used for dialog messages, so an unknown code shows
		// the general error message; the views are kept on the instance and styled by
		// MessagesHeader.
		String errorMessage = getMessageFromError(context, msg);
		this.linearLayout = linearLayout;
		this.textView = textView;
		this.imageView = imageView;
		MessagesHeader messagesHeader = new MessagesHeader();
		messagesHeader.setErrorStyle(context, linearLayout, imageView, textView, errorMessage);
		
	}
	/**
	 * Obtiene cadena en el texto del modal de error
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getTitleFromError(Context context, int errorCode) {
		// Codes without a case leave the title empty. For example, GET_BIFURCADOR_SERVICES_FAIL or
		// INVALID_LOGIN_DATA return "" here even though getMessageFromError has text for them.
		String msg = "";

		switch (errorCode) {
		
		case ErrorTable.APPLICATION_NOT_RECORDED:
			msg = context.getResources().getString(R.string.general_error_title);
		break; 
	
		case ErrorTable.UNEXPECTED_ERROR_CODE: 
			msg = context.getResources().getString(R.string.general_error_title);
		break;
		
		case ErrorTable.INCORRECT_MESSAGE_SENT:
			msg = context.getResources().getString(R.string.general_error_title);
		break; 
		
		case ErrorTable.CANT_CONNECT_VALIDA_PIN: 
			msg = context.getResources().getString(R.string.internet_connection_not_available_title);
		break;
		
		case ErrorTable.TOKEN_EXPIRED: 
			msg = context.getResources().getString(R.string.token_expired_title);
		break;
		
		case ErrorTable.GET_DATA_FAIL: 
			msg = context.getResources().getString(R.string.internet_connection_not_available_title);
		break;

		case ErrorTable.SWITCH_LINE_ERROR:
			msg = context.getResources().getString(R.string.switch_line_error_title);
		break;
		
		case ErrorTable.MAXIMUM_ATTEMPTS_REACHED:
			msg = context.getResources().getString(R.string.general_error_title);
		break;
		
		case ErrorTable.CANT_CONNECT_DOBLE_FACTOR:
			msg = context.getResources().getString(R.string.general_error_title);
		break;
		
		case ErrorTable.SMS_SERVICES_OFF:
			msg = context.getResources().getString(R.string.general_error_title);
		break;
		
		case ErrorTable.CANT_CREATE_SESSION_FOR_LINE:
			msg = context.getResources().getString(R.string.internet_connection_not_available_for_switch_title);
		break;
		
		default:
			
		}
		// Replaces every "@A@A" placeholder in the resource text with the configured application
		// title; replaceAll treats the first argument as a regex, which here matches literally.
		return msg.replaceAll("@A@A", Configuration.get().getAppTitleToShow());
	}

	/**
	 * Obtiene cadena en el mensaje del modal de error
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getMessageFromError(Context context, int errorCode) {
		// Unlike the title lookup, every code resolves to some text, because unlisted codes fall
		// to the general error message. Some cases also send an analytics event, so each call for
		// those codes records one, including calls made only to build an exception.
		String msg="";

		switch (errorCode) {
		
		case ErrorTable.APPLICATION_NOT_RECORDED:
			msg = context.getResources().getString(R.string.general_error_message);
		break; 
		
		case ErrorTable.GET_BIFURCADOR_SERVICES_FAIL:
			msg = context.getResources().getString(R.string.error_msg_get_bifurcador_services_fail);
		break; 
	
		case ErrorTable.UNEXPECTED_ERROR_CODE: 
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.CANT_CONNECT_VALIDA_PIN: 
			msg = context.getResources().getString(R.string.error_msg_get_validapin_services_fail);
		break;
		
		case ErrorTable.TOKEN_EXPIRED: 
			msg = context.getResources().getString(R.string.token_expired_message);
		break;
		
		case ErrorTable.GET_DATA_FAIL: 
			msg = context.getResources().getString(R.string.internet_connection_not_available_message);
		break;
		
		case ErrorTable.GET_SMSCODE_SERVICES_FAIL: 
			msg = context.getResources().getString(R.string.error_msg_get_smscode_services_fail);
		break;
		
		case ErrorTable.EMPTY_LOGIN_PIN: 
			msg = context.getResources().getString(R.string.error_msg_empty_line_pin);
			GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError1(msg);
		break;
		
		case ErrorTable.EMPTY_SMS_CODE: 
			msg = context.getResources().getString(R.string.error_msg_empty_sms_code);
			GoogleAnalyticsTrackerHelperLM.trackLoginSMSIngresarSMSError1(msg);
		break;
		
		case ErrorTable.INCORRECT_SMSCODE_CREDENTIALS: 
			msg = context.getResources().getString(R.string.error_msg_smscode_incorrecto);
			GoogleAnalyticsTrackerHelperLM.trackLoginSMSIngresarSMSError1(msg);
		break;
		
		case ErrorTable.INCORRECT_LINEAPIN_CREDENTIALS: 
			msg = context.getResources().getString(R.string.error_msg_pin_incorrecto);
			GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError1(msg);
		break;
		
		case ErrorTable.INCORRECT_LINEAPIN_LENGTH: 
			msg = context.getResources().getString(R.string.error_msg_pin_bad_length);
			GoogleAnalyticsTrackerHelperLM.trackLoginIngresarBtnError1(msg);
		break;
		
		case ErrorTable.INCORRECT_SMSCODE_LENGTH: 
			msg = context.getResources().getString(R.string.error_msgh_smscode_bad_length);
			GoogleAnalyticsTrackerHelperLM.trackLoginSMSIngresarSMSError1(msg);
		break;
		
		case ErrorTable.SWITCH_LINE_ERROR:
			msg = context.getResources().getString(R.string.switch_line_error_message);
		break;
		
		case ErrorTable.INCORRECT_MESSAGE_SENT:
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.MAXIMUM_ATTEMPTS_REACHED:
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.CANT_CONNECT_DOBLE_FACTOR:
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.SMS_SERVICES_OFF:
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.INCORRECT_DATA_ENTERED:
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.CANT_CONNECT_PERSONALIZATION_DATA:
			msg = context.getResources().getString(R.string.general_error_message);
		break;
		
		case ErrorTable.CANT_CREATE_SESSION_FOR_LINE:
			msg = context.getResources().getString(R.string.internet_connection_not_available_for_switch_message);
		break;
		
		// INVALID_EMAIL_ERROR and MALFORMED_EMAIL_ERROR share the malformed-email text.
		case ErrorTable.INVALID_EMAIL_ERROR:
			msg = context.getResources().getString(R.string.malformed_email_error);
		break;
		
		case ErrorTable.MALFORMED_EMAIL_ERROR:
			msg = context.getResources().getString(R.string.malformed_email_error);
		break;
		
		case ErrorTable.MALFORMED_LINE_ERROR:
			msg = context.getResources().getString(R.string.malformed_line_error);
			GoogleAnalyticsTrackerHelperLM.trackLoginIniNextBtnError1(msg);
		break;
		
		case ErrorTable.EMPTY_LOGIN_FIELDS :
			msg = context.getResources().getString(R.string.error_msg_empty_line_field);
			GoogleAnalyticsTrackerHelperLM.trackLoginIniNextBtnError1(msg);
		break;
		
		// The three invalid-credential codes share one message, the same fixed text that
		// createInvalidDataMessageDialog shows.
		case ErrorTable.INVALID_LOGIN_DATA:
			msg = context.getResources().getString(R.string.invalid_login_data_message);
			break;
			
		case ErrorTable.INCORRECT_CREDENTIALS:
			msg = context.getResources().getString(R.string.invalid_login_data_message);
			break;
		
		case ErrorTable.INVALID_SMS_CODE:
			msg = context.getResources().getString(R.string.invalid_login_data_message);
			break;
			
		case ErrorTable.DEFAULT_PIN_VALUE:
			msg = context.getResources().getString(R.string.default_pin_value_message);
		break;
		
		default:
			msg = context.getResources().getString(R.string.general_error_message);
		}
		return msg.replaceAll("@A@A", Configuration.get().getAppTitleToShow());
	}

	// Builds and shows a non-cancelable dialog whose text is always the invalid-login-data
	// message, whatever msgCode is. The neutral button just closes it. The positive button records
	// a forgot-key event and opens a HelpDialog for msgCode, kept in helpDialog for
	// dismissDialogs.
	public static void createInvalidDataMessageDialog(final Context context, final int msgCode){
		invalidDataMessageDialog = new AlertDialog.Builder(context)
		.setNeutralButton(context.getString(R.string.accept_button_label), null)
		.setPositiveButton(context.getString(R.string.forgot_key_button_label), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GoogleAnalyticsTrackerHelperLM.trackForgetMyKey();
				helpDialog = new HelpDialog(context, msgCode);
				helpDialog.show();
				
			
			}
		})
		.setMessage(context.getString(R.string.invalid_login_data_message))
		.setCancelable(false).create();
		
		invalidDataMessageDialog.show();
	}
	
	/**
	 * Dialog for take action on PIN check
	 * @param context
	 * @param msgID
	 */
	private void createDefaultPinMessageDialog(final Context context, final int msgID){
		// The positive button starts a direct call intent. If the CALL_PHONE permission is
		// missing, startActivity throws SecurityException, and the catch either asks for the
		// permission with request code 0 or sends the user to settings. The context must be an
		// Activity for that fallback, since it is cast without a check.
		defaultPinMessageDialog = new AlertDialog.Builder(context)
		.setPositiveButton(context.getString(R.string.accept_button_label), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					try  {
						GoogleAnalyticsTrackerHelperLM.trackHaveNoKey();
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*25283"));
						context.startActivity(callIntent);
						
					} catch (SecurityException e) {
						if (PermissionManager.myShouldShow((Activity)context, Manifest.permission.CALL_PHONE)) {
					         ActivityCompat.requestPermissions((Activity) context, new String [] {Manifest.permission.CALL_PHONE}, 0);

					      } else {
					    	  
					         PermissionManager.showGoToConfigDialog(Manifest.permission.CALL_PHONE,(Activity)context);
					      }
					}
					
			}
		})
		.setMessage(context.getString(R.string.default_pin_value_message)).create();
		
		defaultPinMessageDialog.show();
		}

	
	// Closes each tracked dialog that is non-null; the references are not cleared afterwards, so a
	// second call dismisses the same instances again.
	public static void dismissDialogs(){

		if (retryDialog != null) {
			retryDialog.dismiss();
		}
		
		if (invalidDataMessageDialog != null) {
			invalidDataMessageDialog.dismiss();
		}
		if (defaultPinMessageDialog != null) {
			defaultPinMessageDialog.dismiss();
		}
		if (helpDialog != null) {
			helpDialog.dismiss();
		}
	
	}
}
