package com.gardavia.photoslide.activity;

import android.content.Context;

// Starts the preview player of a newly selected song, once it is prepared
public class NewSongPreparedListener extends SongPreparedListener {

    public NewSongPreparedListener(ActEditSong activity, Context context) {
        super(activity, context);
    }
}
