package com.gardavia.photoslide.activity;

import android.content.Context;

// Starts the preview player of a newly selected song, once it is prepared
public class SongPreparedListener2 extends SongPreparedListener {

    public SongPreparedListener2(ActEditSong activity, Context context) {
        super(activity, context);
    }
}
