/*
 * Single-method listener that receives a boolean for keyboard visibility.
 */
package com.sylatix.clubpersonal.util;

public interface KeyboardListener {
    public void onToggleKeyboard(boolean shown);
}
