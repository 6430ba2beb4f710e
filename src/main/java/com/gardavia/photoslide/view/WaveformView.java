/*
 * Normalizes the sound file's frame gains to 0..1 and spreads them to one height per pixel column,
 * 2^level columns per frame. Only the columns from offset across the view's width are drawn.
 * Zooming rescales the selection and offset together, and drops the cached heights so the next
 * draw rebuilds them. Time conversions use the file's sample rate and samples per frame, scaled by
 * pixels per frame, so they need setSoundFile first.
 */
package com.gardavia.photoslide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.audio.soundfile.SoundFile;

/**
 * Draws the waveform of a sound file, with the selection between the start and end positions, the
 * playback line and a timecode each few seconds. Positions are in pixels of the whole waveform at
 * the current zoom level; touches and flings go to the listener.
 */
public class WaveformView extends View {

    /**
     * Level 3 gives 8 pixels per frame.
     */
    private static final int MAX_ZOOM_LEVEL = 3;

    /**
     * Set by setSoundFile. Until then onDraw skips the waveform and only tells the listener.
     */
    public boolean initialized;
    // The height of each pixel column at the zoom level, made again when set to null
    public int[] heightsAtZoomLevel;
    /**
     * Read only for the label spacing, and stays 1 unless the owner sets it.
     */
    public float density = 1;
    /**
     * Its text size also sets the labels' baseline y.
     */
    public Paint timecodePaint = linePaint(0xFFFFFFFF);
    private final Paint selectedLinePaint = linePaint(0xFF66BB6A);
    private final Paint unselectedLinePaint = linePaint(0xFF9E9E9E);
    private final Paint playbackLinePaint = linePaint(0xFFFFEB3B);
    private final GestureDetector gestureDetector;
    private WaveformListener listener;
    private SoundFile soundFile;
    // Each frame's gain as a fraction of the loudest one
    private double[] frameHeights = new double[0];
    private int zoomLevel;
    private int selectionStart;
    private int selectionEnd;
    private int offset;
    /**
     * -1 matches no column, so no playback line is drawn.
     */
    private int playbackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a fling the detector consumes the lift, so the listener gets waveformFling instead of
        // waveformTouchEnd.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.waveformFling(velocityX);
                return true;
            }
        });
    }

    private static Paint linePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        // Starts at 1 so that a silent file divides by 1 and gets all heights 0. Gains 2, 8, 4
        // become 0.25, 1, 0.5.
        int loudest = 1;
        for (int gain : gains) {
            loudest = Math.max(loudest, gain);
        }
        frameHeights = new double[gains.length];
        for (int i = 0; i < gains.length; i++) {
            frameHeights[i] = gains[i] / (double) loudest;
        }
        // A new file restarts at level 0. The selection and offset stay as they were until the
        // caller sets them.
        zoomLevel = 0;
        heightsAtZoomLevel = null;
        initialized = true;
    }

    private int pixelsPerFrame() {
        // Levels 0 to 3 give 1, 2, 4 and 8 pixels per frame.
        return 1 << zoomLevel;
    }

    public int maxPos() {
        // For example, 1000 frames at level 2 make 4000 pixels.
        return frameHeights.length * pixelsPerFrame();
    }

    public boolean canZoomIn() {
        // A view with no frames, as before any file, cannot zoom in.
        return frameHeights.length > 0 && zoomLevel < MAX_ZOOM_LEVEL;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    // Scales the positions to the new level, keeping the centre of the view on the same sound
    private void setZoomLevel(int level) {
        // From level 1 to 2 the scale is 2. With width 400 (half 200) and offset 300, the centre
        // sound at pixel 500 moves to 1000, so the offset becomes 800. An offset that would fall
        // below 0 is clamped to 0.
        double scale = Math.pow(2, level - zoomLevel);
        int halfWidth = getMeasuredWidth() / 2;
        // Zooming out truncates, so an odd position loses a pixel: 5 becomes 2, and zooming back
        // in gives 4.
        selectionStart = (int) (selectionStart * scale);
        selectionEnd = (int) (selectionEnd * scale);
        offset = Math.max(0, (int) ((offset + halfWidth) * scale) - halfWidth);
        zoomLevel = level;
        heightsAtZoomLevel = null;
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Sets the positions without bounds checks or a redraw, so the caller must invalidate.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    // The pixel of the playback line, or -1 for none
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public double pixelsToSeconds(int pixels) {
        // For example, 1152 samples per frame at 44100 Hz and level 0 turn 100 pixels into 100 *
        // 1152 / 44100, about 2.61 s.
        return pixels * (double) soundFile.getSamplesPerFrame() / (soundFile.getSampleRate() * pixelsPerFrame());
    }

    public int pixelsToMillisecs(int pixels) {
        // Adding 0.5 before truncation rounds non-negative values to the nearest ms.
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        // The inverse of pixelsToMillisecs, rounded the same way, so a time typed in seconds lands
        // on the nearest column.
        return (int) (msecs * 0.001 * soundFile.getSampleRate() * pixelsPerFrame() / soundFile.getSamplesPerFrame() + 0.5);
    }

    public int secondsToFrames(double seconds) {
        // Frames do not depend on zoom, so there is no pixelsPerFrame term.
        return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. When it consumes one, which here only onFling
        // reports, the listener's touch calls are skipped for it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            int height = getMeasuredHeight();
            int center = height / 2;
            if (heightsAtZoomLevel == null) {
                int scale = pixelsPerFrame();
                // Each frame fills scale adjacent columns. At level 3, x / 8 maps columns 8..15 to
                // frame 1. Heights reach center - 1, so a full-gain line spans nearly the whole
                // height.
                heightsAtZoomLevel = new int[maxPos()];
                for (int x = 0; x < heightsAtZoomLevel.length; x++) {
                    heightsAtZoomLevel[x] = (int) (frameHeights[x / scale] * (center - 1));
                }
            }
            // A timecode each few seconds, at least 50 dp apart
            int secondsPerLabel = (int) Math.ceil(50 * density / Math.max(1, millisecsToPixels(1000)));
            // Stops at the waveform's end when it is shorter than the view.
            int end = Math.min(heightsAtZoomLevel.length, offset + getMeasuredWidth());
            // The second of the column left of the view, so that each second is labelled where it begins
            int lastSecond = offset == 0 ? -1 : (int) pixelsToSeconds(offset - 1);
            for (int x = offset; x < end; x++) {
                int i = x - offset;
                // The selection is half-open: the start column is selected and the end column is
                // not.
                Paint paint = x >= selectionStart && x < selectionEnd ? selectedLinePaint : unselectedLinePaint;
                // i counts columns within the view, and x counts columns within the whole
                // waveform.
                canvas.drawLine(i, center - heightsAtZoomLevel[x], i, center + 1 + heightsAtZoomLevel[x], paint);
                if (x == playbackPos) {
                    canvas.drawLine(i, 0, i, height, playbackLinePaint);
                }
                int second = (int) pixelsToSeconds(x);
                if (second != lastSecond && second % secondsPerLabel == 0) {
                    canvas.drawText(String.valueOf(second), i, timecodePaint.getTextSize(), timecodePaint);
                }
                lastSecond = second;
            }
        }
        // Called on every draw, also before a file is loaded.
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
