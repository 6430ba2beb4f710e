package com.audio.soundfile;

/**
 * Stand-in for the maker's sound file decoder, which no registry serves. Nothing in this project
 * creates one, as the screen decodes no file: it holds only what WaveformView and ActEditSong read
 * of a decoded file.
 */
public class SoundFile {

    protected int sampleRate;
    protected int samplesPerFrame;
    protected int[] frameGains = new int[0];
    protected int[] frameOffsets = new int[0];

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    // The frame's byte offset in the file, or -1 past the last frame
    public int getFrameOffset(int frame) {
        return frame < frameOffsets.length ? frameOffsets[frame] : -1;
    }
}
