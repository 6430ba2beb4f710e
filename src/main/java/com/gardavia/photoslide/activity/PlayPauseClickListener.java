package com.gardavia.photoslide.activity;

import android.view.View;

// The waveform's play button: plays from the start marker, or stops what plays
public class PlayPauseClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public PlayPauseClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playFrom(activity.startPos);
    }
}
