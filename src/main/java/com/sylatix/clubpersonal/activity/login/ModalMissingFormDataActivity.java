package com.sylatix.clubpersonal.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

/**
 * Tells the user that a form still misses data. Completing returns HAS_TO_SHOW_MISSING_DATA true,
 * so the form marks the missing fields; the other button (BUTTON_TXT_UNCOMPLETED_FORM) returns it
 * false and the form is left as it is. Back cancels.
 */
public class ModalMissingFormDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_missing_form_data);
        ctx = this;

        TextView completeButton = findViewById(R.id.modal_complete_button);
        TextView leaveButton = findViewById(R.id.modal_leave_button);

        String leaveText = getIntent().getStringExtra(ConstantsUtil.BUTTON_TXT_UNCOMPLETED_FORM);
        if (leaveText != null) {
            leaveButton.setText(leaveText);
        }

        ((TextView) findViewById(R.id.modal_title_txt)).setTypeface(FontsHelper.getInstance().robotoBoldFont);
        ((TextView) findViewById(R.id.modal_message_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        completeButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        leaveButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
    }

    private void close(boolean showMissingData) {
        Intent data = new Intent();
        data.putExtra(ConstantsUtil.HAS_TO_SHOW_MISSING_DATA, showMissingData);
        setResult(RESULT_OK, data);
        finish();
    }
}
