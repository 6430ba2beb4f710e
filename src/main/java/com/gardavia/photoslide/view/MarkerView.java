/*
 * Turns touches, focus and arrow keys on a marker into calls on its MarkerListener, which does the
 * moving. A touch down first requests focus, so a marker that had no focus reports markerFocus
 * before markerTouchStart.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

// A start or end marker over the waveform, moved by touch or by the left and right keys
public class MarkerView extends ImageView {

    private MarkerListener listener;
    // Grows while a key is held, so a held key moves the marker faster
    private int velocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener is called unchecked here and in the key handlers, so setListener must come
        // before any touch or key.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.markerTouchStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.markerTouchEnd(this);
                break;
        }
        // Returning true for every action keeps the gesture on this view, so the later moves and
        // the lift arrive here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key down counts, not only the arrows.
        velocity++;
        // Integer division first: velocity 1 to 5 gives step 1, velocity 6 gives sqrt(4) = 2, and
        // velocity 16 gives sqrt(9) = 3.
        int step = (int) Math.sqrt(1 + velocity / 2);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            listener.markerLeft(this, step);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener.markerRight(this, step);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key lift ends the burst, so the next press starts again at step 1.
        velocity = 0;
        listener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }
}
