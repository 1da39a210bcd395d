/*
 * Single no-argument callback interface for code to run later.
 */
package com.sylatix.clubpersonal.util;

public interface AlertCallback {
    public void onCallBack();
}
