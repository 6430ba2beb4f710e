package com.gardavia.photoslide.activity;

// Redraws the waveform part after a marker got focus and its scroll target moved
public class ScrollRunnable implements Runnable {

    private final ActEditSong song;

    public ScrollRunnable(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        song.updateDisplay();
    }
}
