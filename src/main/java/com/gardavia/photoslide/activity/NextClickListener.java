package com.gardavia.photoslide.activity;

import android.view.View;

import com.photo.videos.farsnewapp.vima.R;

// Goes to the next song, as the next button does
public class NextClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public NextClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(activity.findViewById(R.id.iv_next));
    }
}
