package com.gardavia.photoslide.activity;

import android.os.AsyncTask;

import com.gardavia.photoslide.model.Song;

import java.util.ArrayList;

// Reads the device's music off the main thread, then lists it and loads the first song
public class LoadSongsTask extends AsyncTask<Void, Void, ArrayList> {

    private final ActEditSong song;

    public LoadSongsTask(ActEditSong song) {
        this.song = song;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return ActEditSong.loadSongs(song);
    }

    @Override
    protected void onPostExecute(ArrayList songs) {
        song.songs = songs;
        ActEditSong.setupSongList(song);
        if (!songs.isEmpty()) {
            song.songPath = ((Song) songs.get(0)).path;
            ActEditSong.loadSongFile(song);
        }
    }
}
