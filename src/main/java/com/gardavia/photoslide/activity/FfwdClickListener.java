/*
 * Zooms the waveform out one level on a press, then has the screen take the rescaled positions,
 * the new limits and the zoom button states.
 */
package com.gardavia.photoslide.activity;

import android.view.View;

// The ffwd button: zooms the waveform out
public class FfwdClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public FfwdClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.waveform.zoomOut();
        SkipBackClickListener.followZoom(activity);
    }
}
