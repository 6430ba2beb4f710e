package com.gardavia.photoslide.activity;

import android.view.View;

// Plays the waveform from the start marker, unless it plays already
public class PlayClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public PlayClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.playing) {
            activity.playFrom(activity.startPos);
        }
    }
}
