package com.gardavia.photoslide.activity;

// Shows the end marker again once it is back in view
public class EndMarkerShowRunnable implements Runnable {

    private final ActEditSong activity;

    public EndMarkerShowRunnable(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActEditSong.setEndMarkerVisible(activity);
        activity.endMarker.setAlpha(255);
    }
}
