package com.gardavia.photoslide.activity;

import android.os.AsyncTask;

import com.gardavia.photoslide.model.Song;

import java.util.ArrayList;

// Reads the device's music off the main thread, then lists it and loads the first song
public class LoadSongsTask extends AsyncTask<Void, Void, ArrayList<Song>> {

    private final ActEditSong activity;

    public LoadSongsTask(ActEditSong activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<Song> doInBackground(Void... params) {
        return ActEditSong.loadSongs(activity);
    }

    @Override
    protected void onPostExecute(ArrayList<Song> songs) {
        activity.songs = songs;
        ActEditSong.setupSongList(activity);
        if (!songs.isEmpty()) {
            activity.songPath = songs.get(0).path;
            ActEditSong.loadSongFile(activity);
        }
    }
}
