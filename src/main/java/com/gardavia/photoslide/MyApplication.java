package com.gardavia.photoslide;

import android.app.Application;

public class MyApplication extends Application {

    // The screen in front, set by each screen as it starts or resumes
    public static int currentScreen;
}
