package com.gardavia.photoslide.activity;

import android.view.View;

// Takes the waveform back to the start marker
public class RewindClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public RewindClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.markerFocus(activity.startMarker);
    }
}
