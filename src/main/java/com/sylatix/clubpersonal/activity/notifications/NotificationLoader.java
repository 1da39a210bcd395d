/*
 * On creation, finishes straight away when Storage reports the app as open. Otherwise it starts
 * SplashActivity and finishes itself 5 seconds later through a delayed handler post.
 */
package com.sylatix.clubpersonal.activity.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sylatix.clubpersonal.activity.SplashActivity;
import com.sylatix.clubpersonal.util.Storage;

public class NotificationLoader extends AppCompatActivity {
    private final String TAG = "NOTIF_LOADER";
    /**
     * Created when the activity is constructed, so the delayed finish runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate.................................");
        Storage.getInstance().getAppToken();
        if(Storage.getInstance().isAppOpen()) {
            Log.e(TAG, "AppOpen! .................................");
            this.finish();
        }else{
            Log.e(TAG, "AppClosed ! .................................");
            startActivity(new Intent(this, SplashActivity.class));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 5000L);
        }
    }
}
