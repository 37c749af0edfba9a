package com.ralmedex;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps itself so that code without a context of
 * its own can reach the application context through getContext().
 */
public class AQI extends Application {

    private static AQI instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
