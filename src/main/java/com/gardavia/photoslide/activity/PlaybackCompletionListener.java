package com.gardavia.photoslide.activity;

import android.media.MediaPlayer;

// Stops the waveform playback when its player reaches the end
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private final ActEditSong song;

    public PlaybackCompletionListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        song.stopPlayback();
    }
}
