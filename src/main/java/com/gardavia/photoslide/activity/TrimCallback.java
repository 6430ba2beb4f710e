package com.gardavia.photoslide.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.gardavia.photoslide.model.Song;
import com.videolib.libffmpeg.FFmpegCallback;

// Hears how the ffmpeg cut of the selected range ended
public class TrimCallback implements FFmpegCallback {

    private final ActEditSong song;

    public TrimCallback(ActEditSong song) {
        this.song = song;
    }

    // The cut goes into the media store under the song's title and back to the caller
    @Override
    public void onSuccess(String output) {
        song.progressDialog.dismiss();
        Song selected = (Song) song.songs.get(song.selectedIndex);
        ActEditSong.addToMediaStore(song, song.outputPath, selected.title);
        song.setResult(Activity.RESULT_OK, new Intent().putExtra("path", song.outputPath));
        song.finish();
    }

    // A stream copy that failed is tried once more, re-encoded; any other failure is told
    @Override
    public void onFailure(String output) {
        Log.e("TrimCallback", output);
        song.progressDialog.dismiss();
        Song selected = (Song) song.songs.get(song.selectedIndex);
        if (!song.forceReencode && selected.path.toLowerCase().contains(".mp3")) {
            song.forceReencode = true;
            ActEditSong.startTrim(song, "temp");
        } else {
            Toast.makeText(song, "failed", Toast.LENGTH_SHORT).show();
        }
    }
}
