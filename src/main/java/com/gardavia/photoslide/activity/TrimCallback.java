package com.gardavia.photoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.gardavia.photoslide.model.Song;
import com.videolib.libffmpeg.FFmpegCallback;

// Hears how the ffmpeg cut of the selected range ended
public class TrimCallback implements FFmpegCallback {

    private final ActEditSong activity;

    public TrimCallback(ActEditSong activity) {
        this.activity = activity;
    }

    // The cut goes into the media store under the song's title and back to the caller
    @Override
    public void onSuccess(String output) {
        activity.progressDialog.dismiss();
        Song selected = activity.songs.get(activity.selectedIndex);
        ActEditSong.addToMediaStore(activity, activity.outputPath, selected.title);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("path", activity.outputPath));
        activity.finish();
    }

    // A stream copy that failed is tried once more, re-encoded; any other failure is told
    @Override
    public void onFailure(String output) {
        Log.e("TrimCallback", output);
        activity.progressDialog.dismiss();
        Song selected = activity.songs.get(activity.selectedIndex);
        if (!activity.forceReencode && selected.path.toLowerCase().contains(".mp3")) {
            activity.forceReencode = true;
            ActEditSong.startTrim(activity, "temp");
        } else {
            Toast.makeText(activity, "failed", Toast.LENGTH_SHORT).show();
        }
    }
}
