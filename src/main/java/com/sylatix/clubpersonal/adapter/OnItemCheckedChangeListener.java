/*
 * Callback that reports a row's new checked state with its view and position.
 */
package com.sylatix.clubpersonal.adapter;

import android.view.View;

public interface OnItemCheckedChangeListener {
    void onItemChecked(View view, int position, boolean isChecked);
}
