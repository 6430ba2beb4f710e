package com.gardavia.photoslide.util;

// Told when a song of the list is picked
public interface SeekListener {

    void selectSong(int index, boolean isRefreshSong);
}
