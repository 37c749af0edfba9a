/*
 * Adds a city from the Settings screen, as a user would. The drawer opens Settings, and the add
 * button starts AddCityActivity for a result. A city is tapped there, and the result is handed
 * back to MainActivity by hand. The tests then wait until the server's record for the device holds
 * the comma-joined city ids and the local database holds the new city. One test keeps Settings on
 * screen throughout; the other replaces it with Home before the result arrives.
 */
package com.ralmedex.fragments;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.activities.AddCityActivity;
import com.ralmedex.activities.AddCityActivityTest;
import com.ralmedex.activities.MainActivity;
import com.ralmedex.database.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends ServerTestBase {

    @Test
    public void addCityReturnsToSettingsWhichRegistersJoinedIdsAndListsIt() {
        MainActivity main = openHome();
        NavigationView nav = main.findViewById(R.id.nav_drawer_menu);
        nav.getMenu().performIdentifierAction(R.id.menu_setting, 0);
        shadowOf(getMainLooper()).idle();
        RecyclerView cities = main.findViewById(R.id.setting_recycler_cities);
        // The known device starts with two selected cities, so the list shows two rows before the
        // add.
        assertEquals(2, cities.getAdapter().getItemCount());

        main.findViewById(R.id.btn_add_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddCityActivity.class.getName(), request.intent.getComponent().getClassName());
        // The recorded intent is replayed into a real AddCityActivity, so the tap runs through
        // that activity's own code and sets its result.
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, request.intent).setup().get();
        AddCityActivityTest.tapCity(add, "Delhi");
        assertTrue(add.isFinishing());
        // Robolectric does not route a finished activity's result back on its own. It is passed to
        // MainActivity with the same request intent, as the framework would.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // The list grows only after the asynchronous work completes, so it is polled rather than
        // checked after a single idle.
        waitUntil(() -> cities.getAdapter().getItemCount() == 3);
        // The new city's id, 5, follows the existing 1 and 2 in one comma-joined string.
        assertEquals("1,2,5", server.selectedCities(KNOWN_DEVICE));
        assertEquals("312", new DbHelper(app).getCityAqi("1").getAqi());
        // Drained again so the RecyclerView lays out its third row before that row is read by
        // position.
        shadowOf(getMainLooper()).idle();
        assertEquals("Delhi", ((TextView) cities.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aCityAddedAsTheUserLeavesSettingsIsStillRegisteredAndStored() {
        MainActivity main = openHome();
        NavigationView nav = main.findViewById(R.id.nav_drawer_menu);
        nav.getMenu().performIdentifierAction(R.id.menu_setting, 0);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_add_city).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, request.intent).setup().get();
        AddCityActivityTest.tapCity(add, "Delhi");
        // Home replaces Settings before the server's answers come.
        nav.getMenu().performIdentifierAction(R.id.menu_home, 0);
        // The result arrives only after Settings is gone. Registration and storage must therefore
        // not depend on the fragment still being attached.
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // With no list left to watch, the database's selected cities are polled instead.
        waitUntil(() -> new DbHelper(app).getAllSelectedCities().size() == 3);
        assertEquals("1,2,5", server.selectedCities(KNOWN_DEVICE));
    }
}
