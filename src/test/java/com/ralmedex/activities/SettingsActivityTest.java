/*
 * Tests of the settings screen's city list. After syncing, the list shows the known device's two
 * cities. "Add city" starts AddCityActivity for a result, with the "settings" extra set. A
 * returned RESULT_CITY_ID is added to the list, registered on the server and stored locally with
 * its AQI. The server's comma list shows the order: the new id first, then the list as displayed.
 * Ids with no reading, or picks made offline, change nothing.
 */
package com.ralmedex.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.database.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends ServerTestBase {

    /**
     * Idles so the rows are laid out, then reads the text1 label of the i-th laid-out child.
     */
    private static String row(RecyclerView list, int i) {
        shadowOf(getMainLooper()).idle();
        return ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listsSelectedCitiesAndAddsOnePickedInAddCity() {
        syncThroughSplash();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.setting_recycler_cities);
        // The synced list holds the known device's cities, registered on the server as "2,5".
        assertEquals("Mumbai", row(list, 0));
        assertEquals("Bengaluru", row(list, 1));

        settings.findViewById(R.id.btn_add_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AddCityActivity.class.getName(), request.intent.getComponent().getClassName());
        // The "settings" extra marks the launch as coming from the settings screen.
        assertTrue(request.intent.getBooleanExtra("settings", false));
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, request.intent).setup().get();
        AddCityActivityTest.tapCity(add, "Kolkata");
        // AddCityActivity returns RESULT_OK, but the server still holds "2,5". Registering the
        // pick is left to the settings screen once the result arrives.
        assertEquals(RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("2,5", server.selectedCities(KNOWN_DEVICE));
        shadowOf(settings).receiveResult(request.intent, RESULT_OK, shadowOf(add).getResultIntent());

        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Kolkata", row(list, 2));
        // Kolkata, id 3, goes in front of 2,5, and its reading of 176 is stored locally.
        assertEquals("3,2,5", server.selectedCities(KNOWN_DEVICE));
        assertEquals("176", new DbHelper(app).getCityAqi("3").getAqi());

        // A second pick is joined with the list as it now stands, the first pick included.
        settings.findViewById(R.id.btn_add_city).performClick();
        Intent again = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(again, RESULT_OK, new Intent().putExtra(SettingsActivity.RESULT_CITY_ID, "1"));
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        // The list now shows 2, 5, 3. Putting the new id 1 in front gives "1,2,5,3".
        assertEquals("1,2,5,3", server.selectedCities(KNOWN_DEVICE));
    }

    @Test
    public void cityWithoutReadingOrWithoutConnectionIsNotAdded() {
        syncThroughSplash();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // City "6" has no reading, so the pick ends with the no-data toast instead of being added.
        Intent pune = new Intent().putExtra(SettingsActivity.RESULT_CITY_ID, "6");
        settings.findViewById(R.id.btn_add_city).performClick();
        Intent addCity = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(addCity, RESULT_OK, pune);
        waitUntil(() -> app.getString(R.string.no_data_available).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, picking "1" shows the connection error at once, with no wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.btn_add_city).performClick();
        addCity = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(addCity, RESULT_OK, new Intent().putExtra(SettingsActivity.RESULT_CITY_ID, "1"));
        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());

        // Neither refused pick changed the server's list or the two locally stored cities.
        assertEquals("2,5", server.selectedCities(KNOWN_DEVICE));
        assertEquals(2, new DbHelper(app).getAllSelectedCities().size());
    }
}
