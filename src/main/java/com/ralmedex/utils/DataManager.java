package com.ralmedex.utils;

/**
 * App-wide data shared by the screens, one instance for the process.
 */
public class DataManager {

    private static DataManager instance;

    private DataManager() {
    }

    public static DataManager newInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The app's store address, or null when none is known; callers then share without a link.
     */
    public String getPlayStoreUrl() {
        return null;
    }
}
