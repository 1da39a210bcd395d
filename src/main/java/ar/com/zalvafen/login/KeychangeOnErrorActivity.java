package ar.com.zalvafen.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;
import ar.com.zalvafen.login.utils.Utilities;

public class KeychangeOnErrorActivity extends AppCompatActivity {
    public void onClickCloseImage(View view) {
        AnalyticsTrackers.onClickNewPassErrorButton("Cerrar");
        returnToBeginning();
    }

    public void onClickTryAgain(View view) {
        AnalyticsTrackers.onClickNewPassErrorButton("Volver a intentar");
        returnToBeginning();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keychange_error);

        AnalyticsTrackers.errorGeneratePassScreen();
    }

    /**
     * Result KEYCHANGE_BACK tells the caller the password change failed. Both buttons end here, so
     * either one closes with the same result.
     */
    public void returnToBeginning() {
        setResult(Utilities.KEYCHANGE_BACK, new Intent());
        finish();
    }
}
