package com.ralmedex.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and first-run flags, kept in SharedPreferences so they survive restarts.
 * Every getter reads back what its setter stored.
 */
public class SessionManager {

    private static final String PREF_NAME = "aqi_session";

    private static final String KEY_IS_CITY_SELECTED = "is_city_selected";
    private static final String KEY_IS_SECOND_TIME = "is_second_time";
    private static final String KEY_CITY_UPDATE_VERSION = "city_update_version";
    private static final String KEY_MY_CITY = "my_city";
    private static final String KEY_DEFAULT_CITY = "default_city";
    private static final String KEY_NOTIFICATION_STATUS = "notification_status";
    private static final String KEY_IS_PLEDGE_POP_UP_SHOWN = "is_pledge_pop_up_shown";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_LAST_PLEDGE_STATEMENT = "last_pledge_statement";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isCitySelected() {
        return pref.getBoolean(KEY_IS_CITY_SELECTED, false);
    }

    public void setIsCitySelected(boolean isCitySelected) {
        pref.edit().putBoolean(KEY_IS_CITY_SELECTED, isCitySelected).apply();
    }

    public boolean getIsSecondTime() {
        return pref.getBoolean(KEY_IS_SECOND_TIME, false);
    }

    public void setIsSecondTime(boolean isSecondTime) {
        pref.edit().putBoolean(KEY_IS_SECOND_TIME, isSecondTime).apply();
    }

    /**
     * The version of the city list last fetched; "0" until one has been stored.
     */
    public String getCityUpdateVersion() {
        return pref.getString(KEY_CITY_UPDATE_VERSION, "0");
    }

    public void setCityUpdateVersion(String version) {
        pref.edit().putString(KEY_CITY_UPDATE_VERSION, version).apply();
    }

    /**
     * The id of the user's own city; "" until one has been stored.
     */
    public String getMyCity() {
        return pref.getString(KEY_MY_CITY, "");
    }

    public void setMyCity(String cityId) {
        pref.edit().putString(KEY_MY_CITY, cityId).apply();
    }

    /**
     * The name of the city found from the device location; "" until one has been stored.
     */
    public String getDefaultCity() {
        return pref.getString(KEY_DEFAULT_CITY, "");
    }

    public void setDefaultCity(String cityName) {
        pref.edit().putString(KEY_DEFAULT_CITY, cityName).apply();
    }

    public boolean getNotificationStatus() {
        return pref.getBoolean(KEY_NOTIFICATION_STATUS, false);
    }

    public void setNotificationStatus(boolean status) {
        pref.edit().putBoolean(KEY_NOTIFICATION_STATUS, status).apply();
    }

    public boolean getIsPledgePopUpShown() {
        return pref.getBoolean(KEY_IS_PLEDGE_POP_UP_SHOWN, false);
    }

    public void setIsPledgePopUpShown(boolean isShown) {
        pref.edit().putBoolean(KEY_IS_PLEDGE_POP_UP_SHOWN, isShown).apply();
    }

    /**
     * A device id kept in the session; "" when none is stored, and callers then use ANDROID_ID.
     */
    public String getDeviceId() {
        return pref.getString(KEY_DEVICE_ID, "");
    }

    /**
     * The statement of the pledge last taken; "" when there is none.
     */
    public String getLastPledgeStatement() {
        return pref.getString(KEY_LAST_PLEDGE_STATEMENT, "");
    }

    public void setLastPledgeStatement(String statement) {
        pref.edit().putString(KEY_LAST_PLEDGE_STATEMENT, statement).apply();
    }
}
