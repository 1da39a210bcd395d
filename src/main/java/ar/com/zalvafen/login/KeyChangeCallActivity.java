package ar.com.zalvafen.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;

/**
 * Dials the call that generates the one-time key. When CALL_PHONE is already granted, the call
 * starts at once and this screen closes.
 */
public class KeyChangeCallActivity extends AppCompatActivity {

    //Activity to generate OTP by call
    public final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    public Context context;

    /* onCreate
        This Method is called when the activity is created
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_change_call);
        context = this;
        AnalyticsTrackers.successGeneratePassByCallScreen();
    }

    /* onClickCallKeychangeButton
        This Method is called when the button is clicked
    */
    public void onClickCallKeychangeButton(View view){
        AnalyticsTrackers.onClickGeneratePassByCallButton();
        // The dialed number must stay the same as the one in onRequestPermissionsResult.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*25283"));
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        // if permission not ok, check it
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            // No call is made here. Dialing resumes in onRequestPermissionsResult once the user
            // answers the prompt.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            try {
                // finish() runs only after startActivity returns. If startActivity throws
                // SecurityException, the screen stays open.
                context.startActivity(intent);
                finish();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /* onClickCloseImage
        This Method is called when the button is clicked
    */
    public void onClickCloseImage(View view){
        finish();
    }

    /* onRequestPermissionsResult
        This method handles the response of the permissions return
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is successfully
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*25283"));
                    context.startActivity(intent);
                    finish();
                }
            }
            default:
                break;
        }
    }

}
