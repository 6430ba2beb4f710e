/*
 * Moves the preview player to the new range start when the finger lifts off the range bar. With no
 * preview player built, the range change only waits for the next play press.
 */
package com.gardavia.photoslide.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.gardavia.photoslide.view.RangeSeekBar;

// The preview follows a moved range to its new start
public class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {

    private final ActEditSong activity;

    public RangeChangeListener(ActEditSong activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        MediaPlayer player = ActEditSong.getPreviewPlayer(activity);
        // There is no player before the first play press, or after the status check stopped it at
        // the range max and cleared it.
        if (player != null) {
            player.seekTo(minValue);
        }
    }
}
