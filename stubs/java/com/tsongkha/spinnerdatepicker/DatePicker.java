/*
 * Stand-in for the spinner date picker library (com.tsongkha.spinnerdatepicker), which no registry
 * here serves: Android's own DatePicker, built in its spinner mode.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        // The platform's legacy DatePicker style is the spinner one.
        super(context, null, 0, android.R.style.Widget_DatePicker);
        setCalendarViewShown(false);
        setSpinnersShown(true);
    }
}
