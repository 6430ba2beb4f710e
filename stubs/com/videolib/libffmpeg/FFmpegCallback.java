package com.videolib.libffmpeg;

// Stand-in for the maker's ffmpeg library: told on the main thread how a command ended
public interface FFmpegCallback {

    void onSuccess(String output);

    void onFailure(String output);
}
