/*
 * Robolectric tests that run the splash screen against the stub server and check what it stores
 * and where it goes next. Most tests go through the base class's syncThroughSplash, which returns
 * the next started Intent. The assertions then read the same DbHelper and SessionManager storage
 * that the activity wrote. Routing follows two session flags, second-time and city-selected. A
 * returning user goes to MainActivity and anyone else to HowToUseActivity, with IS_CITY_SELECTED
 * carried as an extra. Other tests cover stored cities skipping the sync, a missing network, and
 * the AQI records that the app posts back to the server, grouped per city.
 */
package com.ralmedex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends ServerTestBase {

    /**
     * The counts and ids here come from the stub's data: six cities, two of them selected for the
     * default device, city "2" as the device's city and a city version of "3".
     */
    @Test
    public void firstRunStoresCitiesRestoresSelectionAndOpensTutorial() {
        Intent next = syncThroughSplash();

        DbHelper db = new DbHelper(app);
        assertEquals(6, db.getAllCities().size());
        assertEquals(2, db.getAllSelectedCities().size());
        SessionManager session = new SessionManager(app);
        assertEquals("2", session.getMyCity());
        assertEquals("3", session.getCityUpdateVersion());
        assertEquals(HowToUseActivity.class.getName(), next.getComponent().getClassName());
        // The second-time flag was never set, so the tutorial opens even though a city was
        // restored, and the extra tells it that a city is already chosen.
        assertTrue(next.getBooleanExtra("IS_CITY_SELECTED", false));
    }

    // Routing rule, network path: a returning user with restored cities goes straight to MainActivity.
    @Test
    public void returningUserOpensMain() {
        // The flag is set before the splash starts, so it is already in place when routing reads
        // it after the sync.
        new SessionManager(app).setIsSecondTime(true);
        Intent next = syncThroughSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_CITY_SELECTED", false));
    }

    // Routing rule: a device with no selection on the server goes to the tutorial, then Landing.
    @Test
    public void freshDeviceOpensTutorialWithoutCity() {
        // Replacing ANDROID_ID before the splash starts changes which server record is looked up.
        // This id has no selection, so the city list is stored but nothing is selected.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-new");
        Intent next = syncThroughSplash();

        assertEquals(HowToUseActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("IS_CITY_SELECTED", true));
        assertEquals(6, new DbHelper(app).getAllCities().size());
        assertFalse(new SessionManager(app).isCitySelected());
    }

    // Cities already stored: no city sync, the timer routes after 3.5 s by the same rule.
    @Test
    public void storedCitiesRouteAfterDelayWithoutFetchingCities() {
        // A stored city makes the activity skip the city sync, and the two session flags then
        // choose MainActivity.
        DbHelper db = new DbHelper(app);
        db.insertCity("Delhi", "1");
        SessionManager session = new SessionManager(app);
        session.setIsCitySelected(true);
        session.setIsSecondTime(true);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3400 ms is 100 ms short of the 3.5 s delay, so nothing may have started yet. The next
        // 100 ms brings the clock to exactly 3500 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // One city and a version of "0" show that no sync ran. "0" is what the session reports
        // when no sync has stored a version.
        assertEquals(1, db.getAllCities().size());
        assertEquals("0", session.getCityUpdateVersion());
    }

    @Test
    public void noConnectionShowsErrorAndFinishes() {
        // Clearing the active network info makes the connectivity check see no connection, and
        // this must happen before the activity is built.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle() runs only work that is due now, so the toast and the finish come without waiting
        // for the splash timer.
        shadowOf(getMainLooper()).idle();

        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // No city was stored, so the sync never started.
        assertEquals(0, new DbHelper(app).getAllCities().size());
    }

    // The records, ordered by city, are posted as one entry per city with its pollutants.
    @Test
    public void aqiRecordsArePostedGroupedPerCity() {
        // The post may still be in flight when syncThroughSplash returns, so the test polls the
        // stub until at least one entry has arrived.
        syncThroughSplash();
        waitUntil(() -> server.postedAqi().size() > 0);

        JsonArray posted = server.postedAqi();
        // There is one entry per city in the stub's records, and each entry carries only the
        // pollutants that city reported.
        assertEquals(3, posted.size());
        assertEntry(posted.get(0).getAsJsonObject(), "Bengaluru", "pm25", "pm10", "no2");
        assertEntry(posted.get(1).getAsJsonObject(), "Delhi", "pm25", "pm10", "so2", "co", "ozone");
        assertEntry(posted.get(2).getAsJsonObject(), "Mumbai", "pm10", "nh3", "no2");
        assertEquals("01-03-2024 10:00:00", posted.get(0).getAsJsonObject().get("last_update").getAsString());
        JsonObject delhiPm10 = posted.get(1).getAsJsonObject().getAsJsonObject("pm10");
        // Values travel as strings. Joining min, max and avg lets one assertion cover all three
        // and show them together on failure.
        assertEquals("120/412/268", delhiPm10.get("min").getAsString() + "/"
                + delhiPm10.get("max").getAsString() + "/" + delhiPm10.get("avg").getAsString());
        assertEquals("38", posted.get(1).getAsJsonObject().getAsJsonObject("ozone").get("avg").getAsString());
        assertEquals("5", posted.get(2).getAsJsonObject().getAsJsonObject("nh3").get("avg").getAsString());
    }

    // Pollutant ids match whatever their case; an id the app does not know is left out.
    @Test
    public void mixedCaseIdsKeptAndUnknownIdsDropped() throws Exception {
        // A record template with two slots, for the pollutant id and the avg. Min and max are
        // fixed at 1 and 3.
        String rec = "{\"city\": \"Pune\", \"last_update\": \"t\", \"pollutant_id\": \"%s\","
                + " \"pollutant_min\": \"1\", \"pollutant_max\": \"3\", \"pollutant_avg\": \"%s\"}";
        // The data goes into a temp file that is removed when the JVM exits.
        Path data = Files.createTempFile("aqi", ".json");
        data.toFile().deleteOnExit();
        // Three Pune records: lowercase pm10, capitalised Ozone, and PM1, which the app does not
        // know. There are no cities and the city version is 1.
        Files.writeString(data, "{\"city_version\": \"1\", \"cities\": [], \"records\": ["
                + String.format(rec, "pm10", "2") + "," + String.format(rec, "Ozone", "3") + ","
                + String.format(rec, "PM1", "9") + "]}");
        // The stub must listen on the port that the app's base_url ends with, so the trailing
        // digits are taken from that string. For example, a url ending in ":8080/" gives 8080.
        int port = Integer.parseInt(app.getString(R.string.base_url).replaceAll(".*:(\\d+)/?$", "$1"));
        // The running server is stopped first so that its port is free before a new one starts
        // with this data.
        server.stop();
        server = StubServer.start(data.toString(), port);

        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> server.postedAqi().size() > 0);

        JsonObject pune = server.postedAqi().get(0).getAsJsonObject();
        // Ozone comes back under the lowercase key "ozone", and PM1 has no key at all.
        assertEntry(pune, "Pune", "pm10", "ozone");
        // An avg of "3" shows that the Ozone record filled this key, not the PM1 record with avg
        // 9.
        assertEquals("3", pune.getAsJsonObject("ozone").get("avg").getAsString());
    }

    /**
     * Compares the keys as sorted sets: exactly the given pollutants plus city and last_update, in
     * any order, so a missing or extra key fails. Set.of throws if a pollutant is passed twice.
     */
    private static void assertEntry(JsonObject entry, String city, String... pollutants) {
        assertEquals(city, entry.get("city").getAsString());
        Set<String> expected = new TreeSet<>(Set.of(pollutants));
        expected.add("city");
        expected.add("last_update");
        assertEquals(expected, new TreeSet<>(entry.keySet()));
    }
}
