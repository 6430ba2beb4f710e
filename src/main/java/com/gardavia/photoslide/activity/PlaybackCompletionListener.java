package com.gardavia.photoslide.activity;

import android.media.MediaPlayer;

// Stops the waveform playback when its player reaches the end
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private final ActEditSong activity;

    public PlaybackCompletionListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        activity.stopPlayback();
    }
}
