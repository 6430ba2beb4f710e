package com.gardavia.photoslide.activity;

// Shows the start marker again once it is back in view
public class StartMarkerShowRunnable implements Runnable {

    private final ActEditSong song;

    public StartMarkerShowRunnable(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        ActEditSong.setStartMarkerVisible(song);
        song.startMarker.setAlpha(255);
    }
}
