package com.gardavia.photoslide.activity;

import android.view.View;

// The rew button: zooms the waveform in
public class SkipBackClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public SkipBackClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.waveform.zoomIn();
        followZoom(activity);
    }

    // The screen takes the waveform's positions at its new zoom level, and the buttons its limits
    static void followZoom(ActEditSong activity) {
        activity.startPos = activity.waveform.getStart();
        activity.endPos = activity.waveform.getEnd();
        activity.maxPosition = activity.waveform.maxPos();
        activity.scrollOffset = activity.waveform.getOffset();
        activity.scrollTarget = activity.scrollOffset;
        ActEditSong.updateZoomButtons(activity);
        activity.updateDisplay();
    }
}
