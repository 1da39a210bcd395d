/*
 * Shows an error or success snackbar built by SnackBarHelper and swallows any Throwable from
 * building or showing it, so a failed alert never reaches the caller.
 */
package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.view.View;

public class AlertHelper {

    public static void showError(Context context, View view, String error) {
        try {
            SnackBarHelper.makeError(context, view, error).show();

        } catch (Throwable ex) {
        }
    }

    /**
     * The message here is a string resource id, not literal text.
     */
    public static void showSuccessMessage(Context context, View view, int message) {

        try {
            SnackBarHelper.makeSucessful(context, view, message).show();

        } catch (Throwable ex) {
        }
    }

}
