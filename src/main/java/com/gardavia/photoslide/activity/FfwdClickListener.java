package com.gardavia.photoslide.activity;

import android.view.View;

// The ffwd button: zooms the waveform out
public class FfwdClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public FfwdClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        song.waveform.zoomOut();
        SkipBackClickListener.followZoom(song);
    }
}
