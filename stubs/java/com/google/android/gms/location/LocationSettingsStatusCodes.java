// Stand-in for Google Play services location's LocationSettingsStatusCodes (the Play services app
// is missing here).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of a failed location settings check.
 */
public final class LocationSettingsStatusCodes {
    /** The settings can be changed by the user, through the exception's resolution. */
    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;
    /** The settings cannot be changed on this device. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
