package com.gardavia.photoslide.activity;

// Shows the start marker again once it is back in view
public class StartMarkerShowRunnable implements Runnable {

    private final ActEditSong activity;

    public StartMarkerShowRunnable(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActEditSong.setStartMarkerVisible(activity);
        activity.startMarker.setAlpha(255);
    }
}
