package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

// Starts the preview player of a newly selected song, once it is prepared
public class SongPreparedListener2 implements MediaPlayer.OnPreparedListener {

    private final ActEditSong song;

    public SongPreparedListener2(ActEditSong song, Context context) {
        this.song = song;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Not when the preview was paused before it got ready
        if (song.previewPlaying) {
            player.start();
        }
    }
}
