/*
 * Shows the user menu with two rows: profile info and associated lines. The lines row opens
 * UserSwitchLineActivity for a result and is hidden when the session is not switchable. A returned
 * "newToken" is kept in selectedLine and handed to the static OnSwitchLineListener only when the
 * user leaves by the back button or the up arrow. The listener is invoked without a null check, so
 * setListener is expected to have run before the user leaves with a chosen line.
 */
package com.personal.loginmobileuser.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.personal.loginmobileuser.R;
import com.personal.loginmobileuser.ga.GoogleAnalyticsTrackerHelperLM;
import com.personal.loginmobileuser.listeners.OnSwitchLineListener;
import com.personal.loginmobileuser.session.Session;
import com.personal.loginmobileuser.utils.Utils;

public class UserActivity extends AppCompatActivity {

    /**
     * Static, so one listener is shared by every instance of this screen and stays set after any
     * instance is destroyed.
     */
    private static OnSwitchLineListener switchLineListener;

    private RelativeLayout rl_my_profile_info;
    private RelativeLayout rl_asociated_lines;

    /**
     * Kept so the anonymous click listeners can start activities, since inside them `this` is the
     * listener and not the activity.
     */
    private UserActivity context;
    /**
     * Tags the line-picker launch so onActivityResult can tell its reply from any other result.
     */
    protected static final int SWITCH_LINE_REQUEST = 1;
    /**
     * An empty string means no line was chosen. Both exit paths compare against it before
     * notifying.
     */
    private String selectedLine = "";

    public static void setListener(OnSwitchLineListener listener){
        switchLineListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // Inicializar la ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.activities_actionbar_grey)));
        actionBar.setHomeAsUpIndicator(R.drawable.lm_arrow_left);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Google Analytics
        if (Utils.isConnectedToInternet(this)) {
            GoogleAnalyticsTrackerHelperLM.trackUserActivityScreen();
        }

        context = this;

        // Inicializar las vistas
        initViews();

        // Inicilializar listeners
        initListeners();

        // Must run after initViews, which assigns rl_asociated_lines. GONE also removes the row's
        // space from the layout.
        if(!Session.getSession().getIsSwitchable()){
            rl_asociated_lines.setVisibility(View.GONE);
        }
    }

    /**
     * Inicializa las vistas de layout XML
     */
    private void initViews() {
        rl_my_profile_info = (RelativeLayout) findViewById(R.id.rl_my_profile_info);
        rl_asociated_lines = (RelativeLayout) findViewById(R.id.rl_asociated_lines);
    }

    /**
     * Asigna los listeners a las vistas
     */
    private void initListeners() {
        rl_my_profile_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,UserInfoActivity.class);
                context.startActivity(i);
            }
        });

        rl_asociated_lines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,UserSwitchLineActivity.class);
                context.startActivityForResult(i, SWITCH_LINE_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply from the picker changes the selection. A cancelled reply keeps the
        // previous one, and a later OK reply replaces an earlier one.
        if(requestCode == SWITCH_LINE_REQUEST && resultCode == RESULT_OK){
            // Llegó con una línea seleccionada, se avisa al listener al salir
            selectedLine = data.getExtras().getString("newToken");
        }
    }

    // Cuando el usuario presiona el botón para volver atrás por defecto
    @Override
    public void onBackPressed() {
        // Notifies before super.onBackPressed so the listener hears of the line before this screen
        // finishes.
        if(!selectedLine.equals("")) {
            switchLineListener.onSwitchLine(selectedLine);
        }
        super.onBackPressed();
    }

    /**
     * Cuando el usuario presiona el botón HOME
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Mirrors onBackPressed so the toolbar up arrow delivers the chosen line the same
                // way as the back button.
                if(!selectedLine.equals("")) {
                    switchLineListener.onSwitchLine(selectedLine);
                }
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
