/*
 * Builds long-duration Snackbars whose whole message is colored by a foreground span and whose
 * background color is set. Errors use a magenta background, successes use the primary color, and
 * both use white text. Callers must call show() themselves.
 */
package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sylatix.clubpersonal.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarHelper {

    /**
     * background and textColor are color resource ids, not ARGB values; msgId is looked up as a
     * string before the same steps as the String overload.
     */
    public static Snackbar make(Context context, View view, int background, int msgId, int textColor) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String message = context.getResources().getString(msgId);

        ssb.append(message);
        // The span covers indices 0 to length and is exclusive at both ends, so text appended
        // later would not take the color.
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor)),
                0, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Snackbar.make uses the view to find a parent layout to show the bar in.
        Snackbar snackbar = Snackbar.make(view, ssb, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, background));

        return snackbar;
    }

    public static Snackbar make(Context context, View view, int background, String msg, int textColor) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(msg);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor)),
                0, ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        Snackbar snackbar = Snackbar.make(view, ssb, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, background));

        return snackbar;
    }


    public static Snackbar makeError(Context context, View view, int msgId) {
        return make(context, view, R.color.colorMagenta, msgId, R.color.colorWhite);
    }

    public static Snackbar makeError(Context context, View view, String msg) {
        return make(context, view, R.color.colorMagenta, msg, R.color.colorWhite);
    }

    /**
     * Success messages only come as a string resource id; there is no String variant.
     */
    public static Snackbar makeSucessful(Context context, View view, int msgId) {
        return make(context, view, R.color.colorPrimary, msgId, R.color.colorWhite);
    }
}
