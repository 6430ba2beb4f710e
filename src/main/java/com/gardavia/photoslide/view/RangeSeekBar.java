/*
 * Maps values to x positions between the two thumb radii, and back. Each selected value is clamped
 * against the absolute bounds and the other thumb. A down picks a thumb and, by falling through,
 * moves it at once. Moves keep moving it, and a lift or cancel releases it and reports both
 * values. Set the max before the min: with bounds 0..1000 and both selected values still 0,
 * setSelectedMinValue(200) gives min(200, 0) = 0, while setting the max to 1000 first lets the min
 * become 200.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over a range of int values with two thumbs, the selected min and max, that the finger
 * drags. The min never passes the max. The listener hears the new values when the finger lifts.
 */
public class RangeSeekBar extends View {

    /**
     * Called once per lift or cancel, not during the drag.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 10 dp in pixels. It is both the thumb size and the inset of the track at each end,
     * so values spread over the width minus two radii.
     */
    private final float thumbRadius;
    private int absoluteMin;
    private int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    /**
     * This is the thumb the current gesture moves. It is NO_THUMB between gestures, so moves after
     * a lift change nothing.
     */
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 2);
    }

    /**
     * The selected values are not re-clamped to the new bounds here.
     */
    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return selectedMin;
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(int value) {
        // Bounds 0..1000 with the max at 600: a value of 800 gives 600, and -5 gives 0.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(int value) {
        // With width 220 px, radius 10 and bounds 0..1000, value 500 lands at 10 + 200 * 500 /
        // 1000 = 110. The max(1, ...) keeps an empty range from dividing by zero.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * (value - absoluteMin) / Math.max(1, absoluteMax - absoluteMin);
    }

    private int valueAt(float x) {
        // Clamping the fraction to 0..1 makes a finger past either end give the nearest bound.
        // With the same numbers, x = 60 gives 0.25, that is 250.
        float fraction = Math.max(0, Math.min(1, (x - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        return Math.round(absoluteMin + fraction * (absoluteMax - absoluteMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; of two thumbs on one value, the one on the finger's side
                int toMin = Math.abs(value - selectedMin);
                int toMax = Math.abs(value - selectedMax);
                // With min 200 and max 400, a finger at 300 is 100 from each and not below 200, so
                // the max thumb moves. With both thumbs at 200, a finger at 100 takes the min
                // thumb.
                pressedThumb = toMin < toMax || (toMin == toMax && value < selectedMin) ? MIN_THUMB : MAX_THUMB;
                // Keeps a scrolling parent from taking the drag away while a thumb moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb goes to the finger
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == MIN_THUMB) {
                    setSelectedMinValue(value);
                } else if (pressedThumb == MAX_THUMB) {
                    setSelectedMaxValue(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap counts as a drag: the nearer thumb has already jumped to the tap point,
                // and this lift reports it.
                pressedThumb = NO_THUMB;
                // Redraws the released thumb in its resting colour.
                invalidate();
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = xOf(selectedMin);
        float maxX = xOf(selectedMax);
        paint.setColor(0xFFBDBDBD);
        // The grey track spans the full inset width, and the green selected part is drawn over it
        // between the thumbs.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xFF2E7D32);
        canvas.drawLine(minX, y, maxX, y, paint);
        // A held thumb is drawn darker than a resting one
        paint.setColor(pressedThumb == MIN_THUMB ? 0xFF1B5E20 : 0xFF43A047);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? 0xFF1B5E20 : 0xFF43A047);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }
}
