package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.photo.videos.farsnewapp.vima.R;

/**
 * Checks the preview each second while it plays. Once it reaches the selected max it is stopped
 * and dropped, so that the next play press builds a player at the range start.
 */
public class PlaybackStatusRunnable implements Runnable {

    private final ActEditSong activity;

    public PlaybackStatusRunnable(ActEditSong activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaPlayer player = ActEditSong.getPreviewPlayer(activity);
        if (player == null || !activity.previewPlaying) {
            return;
        }
        if (player.getCurrentPosition() >= ActEditSong.getRangeSeekBar(activity).getSelectedMaxValue()) {
            player.stop();
            player.release();
            ActEditSong.clearPreviewPlayer(activity);
            activity.previewPlaying = false;
            activity.playImage.setImageResource(R.drawable.ic_media_play_dark);
        } else {
            activity.handler.postDelayed(this, 1000);
        }
    }
}
