package com.sylatix.clubpersonal.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylatix.clubpersonal.BuildConfig;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

/**
 * Thanks the user for a completed form. SHOW_MORE_COINS offers the next form
 * (HAS_TO_GO_TO_NEXT_FORM); play (HAS_TO_PLAY) is offered only while the game is shown; the other
 * button (BUTTON_TXT_COMPLETED_FORM) returns TO_HOME. Back cancels.
 */
public class ModalCompleteFormDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_complete_form_data);
        ctx = this;

        Intent intent = getIntent();
        TextView title = findViewById(R.id.modal_title_txt);
        TextView moreCoins = findViewById(R.id.modal_more_coins_txt);
        TextView nextFormButton = findViewById(R.id.modal_next_form_button);
        TextView playButton = findViewById(R.id.modal_play_button);
        TextView homeButton = findViewById(R.id.modal_home_button);

        User user = (User) intent.getSerializableExtra(ConstantsUtil.USER_DATA);
        if (user != null && user.firstName != null && !user.firstName.isEmpty()) {
            title.setText(getString(R.string.modal_complete_form_title_name, user.firstName));
        }

        boolean showMoreCoins = intent.getBooleanExtra(ConstantsUtil.SHOW_MORE_COINS, false);
        moreCoins.setVisibility(showMoreCoins ? View.VISIBLE : View.GONE);
        nextFormButton.setVisibility(showMoreCoins ? View.VISIBLE : View.GONE);
        playButton.setVisibility(BuildConfig.HAS_TO_HIDE_GAME ? View.GONE : View.VISIBLE);

        String homeText = intent.getStringExtra(ConstantsUtil.BUTTON_TXT_COMPLETED_FORM);
        if (homeText != null) {
            homeButton.setText(homeText);
        }

        title.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView) findViewById(R.id.modal_message_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        moreCoins.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        nextFormButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        playButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        homeButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        nextFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(ConstantsUtil.HAS_TO_GO_TO_NEXT_FORM);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(ConstantsUtil.HAS_TO_PLAY);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close("TO_HOME");
            }
        });
    }

    private void close(String flag) {
        Intent data = new Intent();
        data.putExtra(flag, true);
        setResult(RESULT_OK, data);
        finish();
    }
}
