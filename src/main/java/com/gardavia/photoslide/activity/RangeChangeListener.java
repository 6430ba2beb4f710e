package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.gardavia.photoslide.view.RangeSeekBar;

// The preview follows a moved range to its new start
public class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {

    private final ActEditSong song;

    public RangeChangeListener(ActEditSong song, Context context) {
        this.song = song;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        MediaPlayer player = ActEditSong.getPreviewPlayer(song);
        if (player != null) {
            player.seekTo(minValue);
        }
    }
}
