package com.sylatix.clubpersonal.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether the soft keyboard covers part of the window, measured on a root view's layout.
 */
public class KeyboardUtils {

    /**
     * Share of the screen height that must be hidden for the keyboard to count as shown.
     */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    public static void checkKeyboardOpen(View root, KeyboardListener listener) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);

        int screenHeight = root.getRootView().getHeight();
        int hidden = screenHeight - visible.bottom;

        listener.onToggleKeyboard(screenHeight > 0 && hidden > screenHeight * KEYBOARD_MIN_SHARE);
    }
}
