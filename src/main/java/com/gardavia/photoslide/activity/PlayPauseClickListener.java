package com.gardavia.photoslide.activity;

import android.view.View;

// The waveform's play button: plays from the start marker, or stops what plays
public class PlayPauseClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public PlayPauseClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        song.playFrom(song.startPos);
    }
}
