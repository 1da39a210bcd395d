/*
 * Builds an error banner view by inflating a fixed layout into this LinearLayout and filling in
 * its title and description text views. Each constructor runs the same three steps in order:
 * inflate the layout, read the title and description from XML attributes into the public fields,
 * then copy those fields into the text views. The fields are read only during construction, so
 * assigning them later does not change what is shown.
 */
package ar.com.zalvafen.login.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.zalvafen.login.R;

public class SnackBarError extends LinearLayout {

    /**
     * Stays null when the view is created without an attribute set, because only checkAttributes
     * assigns it.
     */
    public String title;
    public String description;

    public SnackBarError(Context context) {
        super(context);
        // Inflating with attachToRoot true must come before init, because init looks for the text
        // views among this view's children.
        LayoutInflater.from(context).inflate(R.layout.snack_bar_error_layout, this, true);
        // With no attribute set, checkAttributes does nothing, so both fields stay null and no
        // fallback strings are applied.
        checkAttributes(context, null);
        init(title, description);
    }


    public SnackBarError(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.snack_bar_error_layout, this, true);
        checkAttributes(context, attrs);
        init(title, description);
    }

    public SnackBarError(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.snack_bar_error_layout, this, true);
        checkAttributes(context, attrs);
        init(title, description);
    }

    public SnackBarError(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.snack_bar_error_layout, this, true);
        checkAttributes(context, attrs);
        init(title, description);
    }

    private void checkAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The default style attribute and resource are both 0, so only values from the XML and
            // the theme are read.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SnackBarError, 0, 0);
            try {
                title = a.getString(R.styleable.SnackBarError_snackBarErrorTitle);
                description = a.getString(R.styleable.SnackBarError_snackBarErrorDescription);
            } finally {
                // Recycling in finally releases the TypedArray even if reading a value throws.
                a.recycle();
            }
            // These string resource fallbacks apply only when the view came from XML but left an
            // attribute unset.
            if (title == null) {
                title = getResources().getString(R.string.snackbar_error_title);
            }
            if (description == null) {
                description = getResources().getString(R.string.snackbar_error_description);
            }
        }
    }

    private void init(String title, String description) {
        // Assumes the inflated layout has both ids; if one is missing, findViewById returns null
        // and setText throws.
        TextView titleText = (TextView) findViewById(R.id.titleText);
        TextView descriptionText = (TextView) findViewById(R.id.descriptionText);

        titleText.setText(title);
        descriptionText.setText(description);
    }
}
