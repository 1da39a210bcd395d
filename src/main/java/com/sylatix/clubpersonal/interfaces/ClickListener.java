/*
 * Callback for clicks and long presses on a positioned item.
 */
package com.sylatix.clubpersonal.interfaces;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position, float x, float y);
}
