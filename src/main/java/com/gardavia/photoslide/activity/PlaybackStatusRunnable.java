package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.photo.videos.farsnewapp.vima.R;

/**
 * Checks the preview each second while it plays. Once it reaches the selected max it is stopped
 * and dropped, so that the next play press builds a player at the range start.
 */
public class PlaybackStatusRunnable implements Runnable {

    private final ActEditSong song;

    public PlaybackStatusRunnable(ActEditSong song, Context context) {
        this.song = song;
    }

    @Override
    public void run() {
        MediaPlayer player = ActEditSong.getPreviewPlayer(song);
        if (player == null || !song.previewPlaying) {
            return;
        }
        if (player.getCurrentPosition() >= ActEditSong.getRangeSeekBar(song).getSelectedMaxValue()) {
            player.stop();
            player.release();
            ActEditSong.clearPreviewPlayer(song);
            song.previewPlaying = false;
            song.playImage.setImageResource(R.drawable.ic_media_play_dark);
        } else {
            song.handler.postDelayed(this, 1000);
        }
    }
}
