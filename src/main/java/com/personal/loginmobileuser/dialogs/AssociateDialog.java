/*
 * Shows a full-screen prompt with two exits: open a web page for associating lines, or abandon the
 * session. The associate button builds a URL from Configuration, with the return callback
 * URL-encoded and the token appended, and hands it to whatever activity handles ACTION_VIEW. The
 * cancel control and the back key both delete the local token, log out on the server and dismiss.
 */
package com.personal.loginmobileuser.dialogs;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.configuration.Configuration;
import com.personal.loginmobileuser.controllers.Delete;
import com.personal.loginmobileuser.controllers.Logout;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AssociateDialog extends Dialog {

    Context context;
    int errorCode;
    String token = "";

    TextView associateKeyButton;
    TextView cancelImg;

    /**
     * The token is kept only to be appended to the web URL, and the dialog never reads or changes
     * it otherwise.
     */
    public AssociateDialog(Context context, String token) {
        super(context);
        this.context = context;
        this.errorCode = errorCode;
        this.token = token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.associate_popup);
        // MATCH_PARENT in both directions plus a transparent window background lets the layout
        // draw the whole screen itself, including any dimmed overlay.
        this.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setUpListeners();
    }

    private void setUpListeners() {
        associateKeyButton = (TextView) findViewById(R.id.associate_key_button);

        associateKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the callback value goes through URLEncoder. The token and platform
                    // parameters are appended as given.
                    String url = Configuration.get().getUriMiPerfilWeb() + "miperfil/"
                            +"lineasAsociadasApps?callback="+URLEncoder.encode(Configuration.get().getAppSchemaToReturnFromWeb(), "UTF-8")+"&tokenApps="+token+"&platform=android";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    GoogleAnalyticsTrackerHelperLM.trackAssociateLine();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        cancelImg = (TextView) findViewById(R.id.cancelImgX);

        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTokenAndLogout();
                dismiss();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled like the cancel control. The event still falls through to the Dialog
        // default handler after dismissing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deleteTokenAndLogout();
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the local token first, then asks the server to log out. Both the cancel control and
     * the back key run this before dismissing.
     */
    public void deleteTokenAndLogout(){
        Delete.deleteLocalToken();
        Logout.logoutFromServer(context, null, 0);
    }
}
