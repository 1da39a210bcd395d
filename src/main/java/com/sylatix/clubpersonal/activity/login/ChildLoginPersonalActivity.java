/*
 * Adapts the inherited login screen: once the parent has built its views, it hides the action bar
 * and the logo and sets the tooltip's width to 239 dp converted to pixels.
 */
package com.sylatix.clubpersonal.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.zalvafen.login.LoginActivity;

import com.sylatix.clubpersonal.R;

public class ChildLoginPersonalActivity extends LoginActivity {


    ImageView logo;
    TextView tooltip;

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        getSupportActionBar().hide();
        logo = (ImageView)findViewById(R.id.logo);
        logo.setVisibility(View.GONE);
        tooltip=(TextView)findViewById(R.id.tooltipText);
        tooltip.getLayoutParams().width = dpToPx(239);
    }

    /**
     * Multiplies by the screen density and rounds. For example, 239 dp at density 2.0 gives 478
     * px, and at 1.5 gives 358.5, which rounds to 359.
     */
    public int dpToPx(int dp){
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float)dp*density);
    }
}
