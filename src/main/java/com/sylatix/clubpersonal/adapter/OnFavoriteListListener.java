/*
 * Callback for a favorite tap on a row, carrying its view, image, position and AlertCallback.
 */
package com.sylatix.clubpersonal.adapter;

import android.view.View;
import android.widget.ImageView;

import com.sylatix.clubpersonal.util.AlertCallback;

public interface OnFavoriteListListener {
    void onFavoriteAction(View view, ImageView imgView, int position, AlertCallback alertCallback);
}
