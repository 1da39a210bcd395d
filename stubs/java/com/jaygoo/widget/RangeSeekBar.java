/*
 * Stand-in for the RangeSeekBar library (com.jaygoo.widget), which no registry here serves: a
 * View with a range and two thumbs. It keeps its range and values, draws a track with the chosen
 * progress colour between the thumbs, moves the nearer thumb on touch and tells its listener.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0;
    private float max = 100;
    private float leftValue = 0;
    private float rightValue = 100;
    private int progressColor = Color.parseColor("#16A5B8");
    private OnRangeChangedListener listener;
    private Boolean touchingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));
    }

    /**
     * Any pair is accepted here, including a max equal to or below min. The library rejects a max
     * that is not greater than min with an IllegalArgumentException.
     */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(leftValue, rightValue);
    }

    public void setValue(float left, float right) {
        leftValue = clamp(Math.min(left, right));
        rightValue = clamp(Math.max(left, right));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float xOf(float value) {
        float span = getWidth() - 2 * radius();
        return radius() + (max == min ? 0 : (value - min) / (max - min) * span);
    }

    private float valueAt(float x) {
        float span = getWidth() - 2 * radius();
        return clamp(min + (span <= 0 ? 0 : (x - radius()) / span * (max - min)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), y, getWidth() - radius(), y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint);
        drawThumb(canvas, leftSeekBar, xOf(leftValue), y);
        drawThumb(canvas, rightSeekBar, xOf(rightValue), y);
    }

    private void drawThumb(Canvas canvas, SeekBar seekBar, float x, float y) {
        int r = (int) radius();
        Drawable thumb = seekBar.thumbDrawableId == 0 ? null : ContextCompat.getDrawable(getContext(), seekBar.thumbDrawableId);
        if (thumb != null) {
            thumb.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
            thumb.draw(canvas);
        } else {
            canvas.drawCircle(x, y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchingLeft = Math.abs(value - leftValue) <= Math.abs(value - rightValue);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, touchingLeft);
                }
                // fall through: the thumb jumps to where the finger went down
            case MotionEvent.ACTION_MOVE:
                if (touchingLeft == null) {
                    return false;
                }
                if (touchingLeft) {
                    leftValue = Math.min(value, rightValue);
                } else {
                    rightValue = Math.max(value, leftValue);
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftValue, rightValue, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingLeft != null && listener != null) {
                    listener.onStopTrackingTouch(this, touchingLeft);
                }
                touchingLeft = null;
                return true;
            default:
                return true;
        }
    }
}
