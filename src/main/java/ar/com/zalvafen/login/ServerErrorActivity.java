/*
 * Shows a server error page whose layout text is rendered as HTML, logs the screen and button
 * events, and closes on either the close image or the acknowledge button, returning to the screen
 * that started it.
 */
package ar.com.zalvafen.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import ar.com.zalvafen.login.analytics.AnalyticsTrackers;

public class ServerErrorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_error);

        AnalyticsTrackers.onErrorLoginScreen();
        setErrorDescription();
    }

    // Renders the layout's error text as HTML
    private void setErrorDescription() {
        TextView textViewError= (TextView)findViewById(R.id.text);
        // Flag 0 is FROM_HTML_MODE_LEGACY; the text already set in the layout is parsed again so
        // its HTML tags take effect.
        textViewError.setText(HtmlCompat.fromHtml(textViewError.getText().toString(), 0));
    }

    /*
     * Eventos
     * */

    public void onClickCloseImage(View view) {
        AnalyticsTrackers.onClickAcceptLoginErrorButton("Cerrar");
        this.finish();
    }

    public void onClickGotitButton(View view) {
        AnalyticsTrackers.onClickAcceptLoginErrorButton("Entendido");
        this.finish();
    }
}
