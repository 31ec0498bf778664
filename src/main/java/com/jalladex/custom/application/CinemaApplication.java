package com.jalladex.custom.application;

import android.app.Application;

/**
 * The program's start: sets up the app-wide context, which asks the server for app/init.
 */
public class CinemaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LYAppContext.initialize(this);
    }
}
