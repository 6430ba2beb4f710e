package com.gardavia.photoslide.activity;

// The app's main screen, of which this part holds only the flag that its other screens read.
public class ActMain {

    // Set when the main screen asks every other screen to close; they finish on resume.
    public static boolean shouldFinish = false;
}
