/*
 * Shows an error screen built from intent extras: a title, an HTML message, a button label and an
 * optional Base64 icon. The ERROR_BACKTO_WEBVIEWPATH extra decides where the bottom button leads.
 * When it is present, the button opens WebViewActivity on that path; when it is absent, the button
 * opens MainUserActivity, as the close menu item always does. Neither target calls finish, so this
 * screen stays on the back stack under the next one.
 */
package com.sylatix.clubpersonal.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.webview.WebViewActivity;
import com.sylatix.clubpersonal.util.FontsHelper;

public class ErrorActivity extends BaseActivity {

    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();

        TextView title = findViewById(R.id.title);
        title.setText(intent.getStringExtra("ERROR_TITLE"));
        title.setTypeface(FontsHelper.getInstance().robotoBoldFont);


        TextView message = findViewById(R.id.message);
        message.setText(Html.fromHtml(intent.getStringExtra("ERROR_MESSAGE")));
        message.setTypeface(FontsHelper.getInstance().robotoRegularFont);


        TextView btnText = findViewById(R.id.btnText);
        btnText.setText(intent.getStringExtra("ERROR_MESSAGE_BTN_TXT"));


        ImageView icon = findViewById(R.id.image);

        // The icon is decoded only when the extra is present and non-empty; otherwise the bundled
        // error drawable is shown. Flag 0 is Base64.DEFAULT.
        String base64 = intent.getStringExtra("ERROR_ICON");

        if (base64 != null && !base64.isEmpty()) {
            byte[] decodedBytes = Base64.decode(base64, 0);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            icon.setImageBitmap(decodedBitmap);
        } else {
            icon.setImageResource(R.drawable.error);
        }

        // Only presence matters here, so an empty path still sends the button to the web view
        // rather than the main screen.
        String gotoWebView = intent.getStringExtra("ERROR_BACKTO_WEBVIEWPATH");
        if (gotoWebView != null) {
            toWebViewPath(gotoWebView);
        } else {
            toDiscount();
        }

    }

    /**
     * Only sets the button to open MainUserActivity; the listener is attached at runtime because
     * its target depends on the extra.
     */
    private void toDiscount() {
        RelativeLayout button = findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * The path is captured by the listener and passed on as TAB_REWARDS_PATH when the button is
     * clicked.
     */
    private void toWebViewPath(String gotoWebView) {
        RelativeLayout button = findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(gotoWebView);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.error_menu, menu);
        return super.onCreateOptionsMenuError(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The close item always returns to MainUserActivity, ignoring any web view path, and the
        // event still goes to the superclass afterwards.
        if (id == R.id.close_error_item) {
            goBack();
        }
        return super.onOptionsItemSelected(item);

    }

    private void goBack(String gotoWebView) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TAB_REWARDS_PATH", gotoWebView);
        startActivity(intent);
    }

    private void goBack() {
        Intent intent = new Intent(this, MainUserActivity.class);
        startActivity(intent);
    }
}
