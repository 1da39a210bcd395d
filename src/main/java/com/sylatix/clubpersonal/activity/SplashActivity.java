/*
 * Shows the splash layout, sets the permission and app-open flags in Storage, registers the app
 * with EvdeNorManager and turns its message center on if it is off. Six seconds later, it opens
 * MainUserActivity when Storage holds a non-empty app token, or TutorialActivity otherwise, then
 * finishes itself half a second after starting the next screen. All delayed work goes through one
 * Handler, whose pending callbacks are dropped in onDestroy.
 */
package com.sylatix.clubpersonal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.util.Storage;
import com.evdenor.manager.EvdeNorManager;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SPLASH_ACT";
    /**
     * Bound to the looper of the thread that constructs the activity; every delayed step of this
     * screen is posted here.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Storage.getInstance().setPermissionFlag(true);
        Storage.getInstance().setAppOpen(true);
        Log.e(TAG, "START SERVICE FROM SPLASH ");
        EvdeNorManager.getInstance(this).registerApp(false);

        boolean enabledMessageCenter = EvdeNorManager.getInstance(this).isMessageCenterEnabled();
        Log.e(TAG, "isMessageCenterEnabled before: " + enabledMessageCenter);
        // setMessageCenterEnabled runs only when the manager reports the message center as off.
        if (!enabledMessageCenter){
            EvdeNorManager.getInstance(this).setMessageCenterEnabled(true);
            Log.e(TAG, "isMessageCenterEnabled after: " + EvdeNorManager.getInstance(this).isMessageCenterEnabled());
        }

        onNext();
    }

    @Override
    protected void onDestroy() {
        // Removing every callback keeps a pending navigation or finish from running after
        // destruction, for example when the user leaves during the 6000 ms wait.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void onNext() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String token = Storage.getInstance().getAppToken();
                // A null token and an empty token both lead to the tutorial.
                if (token != null && !token.isEmpty()){
                Log.e(TAG, "APP token present");
                    toMainAccount();
                }else{
                    toTutorial();
                }
            }
        }, 6000);
    }

    private void toMainAccount() {
        try {
            Intent intent = new Intent(this, MainUserActivity.class);
            startActivity(intent);

            // The splash stays alive for 500 ms after starting the next screen; this delayed
            // finish shares the handler, so it is dropped if the activity is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } catch (Throwable t) {}
    }

    private void toTutorial() {
        try {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        } catch (Throwable t) {}
    }

}
