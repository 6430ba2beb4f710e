package com.gardavia.photoslide.activity;

import android.view.View;

import com.photo.videos.farsnewapp.vima.R;

// Goes to the previous song, as the previous button does
public class PreviousClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public PreviousClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        song.onClick(song.findViewById(R.id.iv_previous));
    }
}
