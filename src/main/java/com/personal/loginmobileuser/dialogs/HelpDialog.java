/*
 * A full-screen help popup created with an error code, offering a button that dials a fixed code
 * through ACTION_CALL and an X that closes it; if the call is refused for lack of permission, it
 * asks for CALL_PHONE or sends the user to settings through PermissionManager.
 */
package com.personal.loginmobileuser.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.manager.PermissionManager;

public class HelpDialog extends Dialog {

    LinearLayout activateKeyButton;
    ImageView cancelImg;
    int errorCode;
    Context context;

    /**
     * The context must be an Activity, because the permission branch casts it to one.
     */
    public HelpDialog(final Context context, int errorCode) {
        super(context);
        this.context = context;
        this.errorCode = errorCode;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_popup);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setUpListeners();
    }

    private void setUpListeners() {

        activateKeyButton = (LinearLayout) this.findViewById(R.id.ask_personal_key_button);
        activateKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_CALL dials right away and needs CALL_PHONE; without it, startActivity
                    // throws the SecurityException that is handled below, and the event is not
                    // tracked.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "*12345"));
                    context.startActivity(intent);
                    GoogleAnalyticsTrackerHelperLM.trackCreateNewKey();
                } catch (SecurityException e) {

                    // myShouldShow chooses between the system prompt, which uses request code 0,
                    // and a dialog pointing to the app settings.
                    if (PermissionManager.myShouldShow((Activity) context, Manifest.permission.CALL_PHONE)) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CALL_PHONE},
                                0);
                    } else {
                        PermissionManager.showGoToConfigDialog(Manifest.permission.CALL_PHONE, (Activity) context);
                    }
                }
            }
        });


        cancelImg = (ImageView) this.findViewById(R.id.cancelImgX);
        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
