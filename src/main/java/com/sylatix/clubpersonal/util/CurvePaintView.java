/*
 * Custom view that draws one line of bold white text along an arc. The constructor picks a text
 * size from the screen's pixel size, converts the arc's bounds from dp to pixels, and builds the
 * arc path that onDraw writes the text along.
 */
package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

public class CurvePaintView extends View {
    private static final String TAG = "CURVE_PAINT";
    private String mText;
    private Paint mPaintText;
    private Path mPath;
    private Paint mPaint;

    public CurvePaintView(Context context, DisplayMetrics displayMetrics, String text,
                          float left, float top, float right, float bottom, int angle, int sweep) {
        super(context);
        mText = text;
        float textSize = 0;
        float screen_height = displayMetrics.heightPixels;
        float screen_width = displayMetrics.widthPixels;

        // The height test runs first, so a 480x800 screen gets 13, while a 720x1280 screen falls
        // to the width tests and gets 19.
        if (screen_height <= 800) {
            textSize = 13;
        } else if (screen_width <= 480) {
            textSize = 15;
        } else if (screen_width > 480 && screen_width <= 768) {
            textSize = 19;
        } else if (screen_width > 768) {
            textSize = 24;
        }

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        RectF rect = new RectF();
        // Each bound is multiplied by the screen density and truncated to whole pixels; for
        // example, 100 dp at density 2.0 becomes 200 px.
        int l = (int) dpToPx(context, left);
        int t = (int) dpToPx(context, top);
        int r = (int) dpToPx(context, right);
        int b = (int) dpToPx(context, bottom);

        rect.set(l, t, r, b);
        // The angle is the start in degrees clockwise from the 3 o'clock position, and sweep is
        // the arc length in degrees.
        mPath.addArc(rect, angle, sweep);

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(textSize);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        // The typeface is null unless FontsHelper.setupFonts has already run.
        mPaintText.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mPaint = new Paint();

        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawTextOnPath(mText, mPath, 0, 0, mPaintText);
        invalidate();
    }

    /**
     * Converts dp to pixels by multiplying by the display density.
     */
    public float dpToPx(Context context, float dpIn) {
        float density = context.getResources().getDisplayMetrics().density;
        return dpIn * density;
    }

}
