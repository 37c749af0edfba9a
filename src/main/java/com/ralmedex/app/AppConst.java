package com.ralmedex.app;

/**
 * Values shared between screens for the life of the process.
 */
public class AppConst {

    // Set to 1 when a city has just been picked in the city list; the home screen then jumps to
    // the last city in its strip and sets it back to 0.
    public static int COMING_FROM_CITY_SELECTION = 0;
}
