package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

// Starts the preview player built by a play press, once it is prepared
public class SongPreparedListener implements MediaPlayer.OnPreparedListener {

    private final ActEditSong activity;

    public SongPreparedListener(ActEditSong activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Not when the preview was paused before it got ready
        if (activity.previewPlaying) {
            player.start();
        }
    }
}
