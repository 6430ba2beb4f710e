package com.gardavia.photoslide.activity;

import android.view.View;

// The rew button: zooms the waveform in
public class SkipBackClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public SkipBackClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        song.waveform.zoomIn();
        followZoom(song);
    }

    // The screen takes the waveform's positions at its new zoom level, and the buttons its limits
    static void followZoom(ActEditSong song) {
        song.startPos = song.waveform.getStart();
        song.endPos = song.waveform.getEnd();
        song.maxPosition = song.waveform.maxPos();
        song.scrollOffset = song.waveform.getOffset();
        song.scrollTarget = song.scrollOffset;
        ActEditSong.updateZoomButtons(song);
        song.updateDisplay();
    }
}
