/*
 * Shows the invitation popup: once the permission check passes, it records the current screen in
 * Storage, wires both buttons to this activity's onClick and applies the bold font; otherwise it
 * rebuilds the application instead. The invitation button leads to login, while the omit button or
 * Back simply closes the popup.
 */
package com.sylatix.clubpersonal.activity.items;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

public class InvitationActivity extends BaseActivity {

    private final String TAG = "INV_ACT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_popup_invitation);
        ctx = this;

        try {

            // When checkPermissionChanges reports false, no views are wired and
            // recreateApplication runs instead; any Throwable from either branch is swallowed,
            // leaving the layout shown without listeners.
            if (checkPermissionChanges()) {

                Storage.getInstance().setScreen("SCREEN_INVITATION");

                findViewById(R.id.invitation_button).setOnClickListener(this);
                findViewById(R.id.ommit_button).setOnClickListener(this);

                setupFonts();
            } else {
                recreateApplication();
            }

        } catch (Throwable th) {
        }
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two ids registered in onCreate reach here; any other view id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.invitation_button:
                toLogin();
                break;
            case R.id.ommit_button:
                finish();
                break;
        }
    }

    /**
     * Apply fonts using text view
     */
    private void setupFonts() {
        ((TextView) findViewById(R.id.invitration_txt_1)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView) findViewById(R.id.invitration_txt_2)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView) findViewById(R.id.invitation_button_txt)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView) findViewById(R.id.ommit_txt)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
    }

}
