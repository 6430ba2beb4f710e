package com.gardavia.photoslide.activity;

import android.view.View;

// Takes the waveform back to the start marker
public class RewindClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public RewindClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        song.markerFocus(song.startMarker);
    }
}
