package com.gardavia.photoslide.model;

// One music row of the media store
public class Song {
    public long id;
    public String title;
    public String path;
    public long duration;
    public String displayName;
}
