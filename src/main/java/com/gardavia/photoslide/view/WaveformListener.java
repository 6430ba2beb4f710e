package com.gardavia.photoslide.view;

// Told when the WaveformView draws and what the finger does on it
public interface WaveformListener {

    void waveformDraw();

    void waveformTouchStart(float x);

    void waveformTouchMove(float x);

    void waveformTouchEnd();

    void waveformFling(float velocity);
}
