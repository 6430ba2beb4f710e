package com.gardavia.photoslide.activity;

import android.view.View;

import com.photo.videos.farsnewapp.vima.R;

// Goes to the previous song, as the previous button does
public class PreviousClickListener implements View.OnClickListener {

    private final ActEditSong activity;

    public PreviousClickListener(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(activity.findViewById(R.id.iv_previous));
    }
}
