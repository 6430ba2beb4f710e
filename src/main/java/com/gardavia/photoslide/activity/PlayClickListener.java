package com.gardavia.photoslide.activity;

import android.view.View;

// Plays the waveform from the start marker, unless it plays already
public class PlayClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public PlayClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        if (!song.playing) {
            song.playFrom(song.startPos);
        }
    }
}
