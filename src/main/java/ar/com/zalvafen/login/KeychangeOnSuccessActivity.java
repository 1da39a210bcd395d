/*
 * Shows the screen confirming a password change and logs the view and the pressed button to
 * analytics. Both buttons go through returnToMain, so either one closes with the CLOSE_APP result.
 */
package ar.com.zalvafen.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.utils.Utilities;

public class KeychangeOnSuccessActivity extends AppCompatActivity {

    public void onClickBackToMain(View view){
        AnalyticsTrackers.onClickNewPassSuccessButton("Entendido");
        returnToMain();
    }

    public void onClickCloseImage(View view) {
        AnalyticsTrackers.onClickNewPassSuccessButton("Cerrar");
        returnToMain();
    }

    /**
     * Analytics logs the screen on each creation, so a recreation such as a rotation logs it
     * again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keychange_on_success);

        AnalyticsTrackers.successGeneratePassScreen();
    }

    /**
     * Result CLOSE_APP marks a successful change. KeychangePassActivity forwards it and closes too,
     * so both buttons leave the whole flow.
     */
    public void returnToMain() {
        setResult(Utilities.CLOSE_APP, new Intent());
        finish();
    }
}
