/*
 * A single no-argument callback, onNext, that carries no data.
 */
package com.sylatix.clubpersonal.adapter;

public interface OnNextPageListener {
    void onNext();
}
