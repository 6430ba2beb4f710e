package com.videolib.libffmpeg;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

// Stand-in for the maker's ffmpeg library: its file helpers, with lengths read by the machine's ffprobe
public class FileUtils {

    // Where cut music is written
    public static final File outputDir = new File(Environment.getExternalStorageDirectory(), "PhotoSlide/Music");

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    // The length of the audio file at the path in ms, or 0 when it cannot be read
    public static int getDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String seconds = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
            return (int) Math.round(Double.parseDouble(seconds) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
    }
}
