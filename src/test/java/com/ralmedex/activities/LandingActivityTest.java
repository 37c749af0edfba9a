package com.ralmedex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.City;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = LandingActivityTest.CityGeocoder.class)
public class LandingActivityTest extends ServerTestBase {

    /** A device that has chosen no city on the server yet. */
    @Override
    protected String deviceId() {
        return "device-new";
    }

    /** Gives the device a GPS fix, the location permissions and a geocoder answer naming the city. */
    static void placeDeviceIn(Application app, String locality) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.57);
        fix.setLongitude(88.36);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CityGeocoder.fix = fix;
        CityGeocoder.locality = locality;
    }

    /** Robolectric's ShadowGeocoder keeps its answer per instance, and the app makes its own
     *  Geocoder: this shadow names the device's city, on every instance, for the device's fix. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static Location fix;
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (fix == null || latitude != fix.getLatitude() || longitude != fix.getLongitude()) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    // The picked city is registered for this device, stored, and MainActivity opens.
    @Test
    public void pickedCityIsRegisteredStoredAndOpensMain() {
        syncThroughSplash();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ((Spinner) landing.findViewById(R.id.city_spinner)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        landing.findViewById(R.id.button_locate_city).performClick();
        waitUntil(() -> landing.isFinishing());

        assertEquals("3", server.selectedCities("device-new"));
        City stored = new DbHelper(app).getAllSelectedCities().get(0);
        assertEquals("3 Kolkata", stored.getId() + " " + stored.getName());
        SessionManager session = new SessionManager(app);
        assertEquals("3", session.getMyCity());
        assertTrue(session.isCitySelected());
        assertEquals(MainActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    // An already-selected city is refused; with no valid pick the button is refused too.
    @Test
    public void alreadySelectedCityThenNoPickAreRefused() {
        syncThroughSplash();
        // Delhi, the spinner's first entry, is reported picked as the list is set. (A later pick of a
        // new city can't be driven here: Robolectric's spinner calls the listener on each
        // setSelection, and the listener's own setSelection would then recurse.)
        new DbHelper(app).insertSelectedCity("Delhi", "1");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        assertEquals("This City is already selected.", ShadowToast.getTextOfLatestToast());
        landing.findViewById(R.id.button_locate_city).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Please select city!!", ShadowToast.getTextOfLatestToast());
        assertNull(server.selectedCities("device-new"));
        assertFalse(landing.isFinishing());
    }

    // The city geocoded from the device's last known location is picked in the spinner.
    @Test
    public void deviceLocationPicksItsCity() {
        syncThroughSplash();
        placeDeviceIn(app, "Kolkata");
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        SessionManager session = new SessionManager(app);
        waitUntil(() -> session.getDefaultCity().equals("Kolkata"));

        Spinner spinner = landing.findViewById(R.id.city_spinner);
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("Kolkata", ((City) spinner.getSelectedItem()).getName());
    }

    // Without the location permission: a denial, or a request cut short, points the user to the app's settings.
    @Test
    public void aDeniedOrCancelledLocationRequestPointsToTheAppSettings() {
        syncThroughSplash();
        String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals(coarse, shadowOf(landing).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(coarse, true);
        landing.onRequestPermissionsResult(0, new String[]{coarse}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_location_permission_set), shadowOf(settings).getMessage().toString());
        settings.dismiss();

        landing.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
