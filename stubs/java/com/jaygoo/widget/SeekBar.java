/*
 * Stand-in for one thumb of the RangeSeekBar library (com.jaygoo.widget), which no registry here
 * serves: it keeps the thumb's drawable.
 */
package com.jaygoo.widget;

public class SeekBar {

    private final RangeSeekBar owner;
    int thumbDrawableId;

    SeekBar(RangeSeekBar owner) {
        this.owner = owner;
    }

    public void setThumbDrawableId(int thumbDrawableId) {
        this.thumbDrawableId = thumbDrawableId;
        owner.invalidate();
    }
}
