package com.gardavia.photoslide.activity;

// Shows the end marker again once it is back in view
public class EndMarkerShowRunnable implements Runnable {

    private final ActEditSong song;

    public EndMarkerShowRunnable(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        ActEditSong.setEndMarkerVisible(song);
        song.endMarker.setAlpha(255);
    }
}
