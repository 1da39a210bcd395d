/*
 * Callback for a favorite action; ItemGalleryAdapter calls it when a favorite request fails.
 */
package com.sylatix.clubpersonal.adapter;

import android.view.View;

public interface OnFavoriteListener {
    void onFavoriteAction(View view, int position);
}
