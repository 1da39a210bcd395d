package com.personal.loginmobileuser.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.personal.loginmobileuser.R;

/**
 * Decides between asking for a runtime permission and sending the user to the app's settings.
 */
public class PermissionManager {

    private static final String PREFERENCES_PERMISSIONS = "LoginMobileUserPermissions";

    /**
     * True when the system dialog can still be shown: the first time a permission is asked, and
     * afterwards while Android still offers the rationale (it stops after "don't ask again").
     */
    public static boolean myShouldShow(Activity activity, String permission) {
        SharedPreferences asked = activity.getSharedPreferences(PREFERENCES_PERMISSIONS, Context.MODE_PRIVATE);
        if (!asked.getBoolean(permission, false)) {
            asked.edit().putBoolean(permission, true).apply();
            return true;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Explains that the permission is off and offers to open the app's page in the settings.
     */
    public static void showGoToConfigDialog(String permission, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lmu_permission_settings_message))
                .setPositiveButton(activity.getString(R.string.lmu_permission_settings_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.txt_dialog_msg_Cancel), null)
                .create().show();
    }
}
