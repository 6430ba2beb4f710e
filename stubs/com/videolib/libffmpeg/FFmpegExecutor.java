package com.videolib.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's ffmpeg library, which no registry serves: runs the machine's ffmpeg
 * binary with -y and the given arguments off the main thread, and tells the callback on the main
 * thread how it ended, with ffmpeg's output.
 */
public class FFmpegExecutor {

    private static FFmpegExecutor instance;

    public static synchronized FFmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegExecutor();
        }
        return instance;
    }

    public void execute(String[] cmd, FFmpegCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = run(cmd, output);
            mainHandler.post(() -> {
                if (success) {
                    callback.onSuccess(output.toString());
                } else {
                    callback.onFailure(output.toString());
                }
            });
        }).start();
    }

    private static boolean run(String[] cmd, StringBuilder output) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        command.addAll(Arrays.asList(cmd));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            output.append(new String(process.getInputStream().readAllBytes()));
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            output.append(e);
            return false;
        }
    }
}
