package com.gardavia.photoslide.activity;

// Writes the start and end positions into their time fields when they change, ten times a second
public class PlaybackTickRunnable implements Runnable {

    private final ActEditSong activity;

    public PlaybackTickRunnable(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A field being typed into is left alone
        if (activity.startPos != activity.lastStartPosition && !activity.startText.hasFocus()) {
            activity.startText.setText(ActEditSong.formatPosition(activity, activity.startPos));
            activity.lastStartPosition = activity.startPos;
        }
        if (activity.endPos != activity.lastEndPosition && !activity.endText.hasFocus()) {
            activity.endText.setText(ActEditSong.formatPosition(activity, activity.endPos));
            activity.lastEndPosition = activity.endPos;
        }
        activity.handler.postDelayed(this, 100);
    }
}
