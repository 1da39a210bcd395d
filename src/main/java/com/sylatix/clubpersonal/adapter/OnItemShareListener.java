/*
 * Callback for a share tap, passing the view, position and the row's bitmap, which may be null.
 */
package com.sylatix.clubpersonal.adapter;

import android.graphics.Bitmap;
import android.view.View;

public interface OnItemShareListener {
    void onItemShare(View view, int position, Bitmap bitmap);
}
