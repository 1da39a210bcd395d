/*
 * Callback pair: onComplete delivers a generated pin, onError a WebResourceError.
 */
package com.personal.loginmobileuser.listeners;

import android.webkit.WebResourceError;

public interface GeneratePinListenerInterface {

    void onComplete(String pin);

    void onError(WebResourceError error);

}
