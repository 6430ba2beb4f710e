package com.gardavia.photoslide.activity;

import android.view.View;

import com.photo.videos.farsnewapp.vima.R;

// Goes to the next song, as the next button does
public class NextClickListener implements View.OnClickListener {

    private final ActEditSong song;

    public NextClickListener(ActEditSong song) {
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        song.onClick(song.findViewById(R.id.iv_next));
    }
}
