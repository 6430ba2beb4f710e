package com.gardavia.photoslide.activity;

// Redraws the waveform part after a marker got focus and its scroll target moved
public class ScrollRunnable implements Runnable {

    private final ActEditSong activity;

    public ScrollRunnable(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateDisplay();
    }
}
