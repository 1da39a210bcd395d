/*
 * Callback for a tap on a row, given the tapped view and its adapter position.
 */
package com.sylatix.clubpersonal.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
