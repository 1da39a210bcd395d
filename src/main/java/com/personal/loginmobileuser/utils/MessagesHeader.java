/*
 * Styles an inline message banner. Each method makes the container visible, sets its background
 * drawable, the icon's drawable and the text colour, then shows the message. The error and info
 * variants differ only in the resources they choose, so callers pass in the views to restyle.
 */
package com.personal.loginmobileuser.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.personal.loginmobileuser.R;

public class MessagesHeader {
    public String messageToShow;
    public TextView textView;
    public ImageView imageView;
    public LinearLayout linearLayout;

    public void setErrorStyle(Context context, LinearLayout linearLayout, ImageView imageView, TextView textView, String message) {
        linearLayout.setBackgroundResource(R.drawable.shape_msg_header_error);
        linearLayout.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.lm_msg_close_error);
        // The colour is resolved through the given context, which is why each method takes one.
        textView.setTextColor(ContextCompat.getColor(context, R.color.error_line_msg_header));
        textView.setText(message);
    }

    public void setInfoStyle(Context context, LinearLayout linearLayout, ImageView imageView, TextView textView, String message) {
        linearLayout.setBackgroundResource(R.drawable.shape_msg_header_info);
        linearLayout.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.lm_msg_close);
        // Info text uses the page title colour instead of a separate message colour.
        textView.setTextColor(ContextCompat.getColor(context, R.color.page_title));
        textView.setText(message);
    }
}
