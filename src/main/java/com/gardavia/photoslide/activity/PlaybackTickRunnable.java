package com.gardavia.photoslide.activity;

// Writes the start and end positions into their time fields when they change, ten times a second
public class PlaybackTickRunnable implements Runnable {

    private final ActEditSong song;

    public PlaybackTickRunnable(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void run() {
        // A field being typed into is left alone
        if (song.startPos != song.lastStartPosition && !song.startText.hasFocus()) {
            song.startText.setText(ActEditSong.formatPosition(song, song.startPos));
            song.lastStartPosition = song.startPos;
        }
        if (song.endPos != song.lastEndPosition && !song.endText.hasFocus()) {
            song.endText.setText(ActEditSong.formatPosition(song, song.endPos));
            song.lastEndPosition = song.endPos;
        }
        song.handler.postDelayed(this, 100);
    }
}
