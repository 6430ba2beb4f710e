package com.gardavia.photoslide.activity;

import android.content.DialogInterface;

// The OK button of the error dialog: closes the screen
public class AlertOkClickListener implements DialogInterface.OnClickListener {

    private final ActEditSong activity;

    public AlertOkClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
