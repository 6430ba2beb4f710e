package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

// The OK button of the error dialog: closes the screen
public class AlertOkClickListener implements DialogInterface.OnClickListener {

    private final ActEditSong song;

    public AlertOkClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        song.finish();
    }
}
