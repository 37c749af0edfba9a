/*
 * Robolectric tests of AddCityActivity against the server's data. They cover the listed cities and
 * the search filter, the refresh, adding a tapped city, and the refusals for a city that is
 * already selected, unknown or tapped while offline. They also check the highlighting of the city
 * found from the device location. Each test first runs the first-run sync through SplashActivity,
 * so the cities and this device's selections are stored. The static helpers read and tap rows by
 * the titles of the rows currently laid out.
 */
package com.ralmedex.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddCityActivityTest extends ServerTestBase {

    /** The names the city list shows, in order. */
    static List<String> shownNames(RecyclerView list) {
        // Idles first so that adapter updates posted by a search or refresh are laid out. Only
        // rows that exist as child views are read, so rows scrolled off screen are left out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** Taps the row of the city list that shows this name. */
    public static void tapCity(AddCityActivity add, String name) {
        RecyclerView list = add.findViewById(R.id.rv_city_list);
        // Called only for its idle, so the rows are laid out before they are searched.
        shownNames(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals(name)) {
                title.performClick();
                return;
            }
        }
        // Fails the test when no laid-out row carries this title, instead of silently tapping
        // nothing.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void homePlusIconSearchesRefreshesAndRegistersTappedCity() {
        syncThroughSplash();
        // Marks the coach marks as seen so MainActivity opens straight on Home.
        new SessionManager(app).setIsSecondTime(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the plus icon, because it may exist only after Home's view is built.
        waitUntil(() -> main.findViewById(R.id.add_city) != null);
        main.findViewById(R.id.add_city).performClick();
        AddCityActivity add = follow(main, AddCityActivity.class);
        RecyclerView list = add.findViewById(R.id.rv_city_list);
        // The six cities of the default data, in their stored order.
        assertEquals(Arrays.asList("Delhi", "Mumbai", "Kolkata", "Chennai", "Bengaluru", "Pune"), shownNames(list));

        Menu menu = shadowOf(add).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // A query matching nothing shows the empty message. The next query shows that matching
        // ignores case: "KOL" finds Kolkata.
        search.setQuery("xyz", false);
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_no_item).getVisibility());
        search.setQuery("KOL", false);
        assertEquals(Arrays.asList("Kolkata"), shownNames(list));
        assertEquals(View.GONE, add.findViewById(R.id.tv_no_item).getVisibility());

        // The stored list is version 3, the server's current one: it answers code 201 and a message.
        shadowOf(add).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> "The city list is already up to date.".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping Kolkata (id 3) while the list is filtered puts it in front of this device's
        // "2,5" on the server, giving "3,2,5". The screen then finishes and returns to Home.
        tapCity(add, "Kolkata");
        MainActivity home = follow(add, MainActivity.class);
        assertTrue(add.isFinishing());
        assertEquals("3,2,5", server.selectedCities(KNOWN_DEVICE));
        assertEquals(3, new DbHelper(app).getAllSelectedCities().size());
        // Home now shows the added city, its reading fetched from the server.
        waitUntil(() -> ((TextView) home.findViewById(R.id.text_AQ_value)).getText().toString().equals("176"));
        assertEquals("Kolkata", ((TextView) home.findViewById(R.id.text_current_city)).getText().toString());
    }

    @Test
    public void refusalsShowTheirMessageAndStoreNothing() {
        syncThroughSplash();
        DbHelper db = new DbHelper(app);
        // A city stored locally with id 9, which the server's data does not have, so the server
        // refuses it.
        db.insertCity("Atlantis", "9");
        Intent intent = new Intent(app, AddCityActivity.class);

        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
        // Mumbai is already among this device's selections. The refusal is decided locally: a
        // toast is shown and the screen stays open.
        tapCity(add, "Mumbai");
        assertEquals("This City is already selected.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        tapCity(add, "Atlantis");
        // The server's refusal arrives asynchronously. The screen finishes after showing the
        // server's own message.
        waitUntil(add::isFinishing);
        assertEquals("Unknown city id: 9", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connection check fails before any call is made: the toast is
        // shown and the screen closes.
        shadowOf(cm).setActiveNetworkInfo(null);
        AddCityActivity offline = Robolectric.buildActivity(AddCityActivity.class, intent).setup().get();
        tapCity(offline, "Delhi");
        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());

        // None of the three refusals changed the selection on the server or in the local database.
        assertEquals("2,5", server.selectedCities(KNOWN_DEVICE));
        assertEquals(2, db.getAllSelectedCities().size());
    }

    @Test
    public void searchHighlightsTheDeviceCityOnlyWhereItIsListed() {
        syncThroughSplash();
        new SessionManager(app).setDefaultCity("Mumbai");
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        RecyclerView list = add.findViewById(R.id.rv_city_list);
        SearchView search = (SearchView) shadowOf(add).getOptionsMenu().findItem(R.id.action_search).getActionView();
        int highlight = ContextCompat.getColor(add, R.color.pledge_color);

        // "b" matches anywhere in the name, so both Mumbai and Bengaluru are listed, and Mumbai,
        // the default city, is highlighted in row 0. With "be", Bengaluru alone sits in row 0 and
        // is black, so the colour follows the city, not the row.
        search.setQuery("b", false);
        assertEquals(Arrays.asList("Mumbai", "Bengaluru"), shownNames(list));
        assertEquals(highlight, colourOf(list, 0));
        search.setQuery("be", false);
        assertEquals(Arrays.asList("Bengaluru"), shownNames(list));
        assertEquals(Color.BLACK, colourOf(list, 0));
    }

    private static int colourOf(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getCurrentTextColor();
    }

    // The city geocoded from the device location is scrolled into view and highlighted.
    @Test
    @Config(shadows = LandingActivityTest.CityGeocoder.class)
    public void deviceLocationScrollsToAndHighlightsItsCity() throws Exception {
        // A city list longer than the screen: Town 1 .. Town 30.
        restartServer(data -> {
            // Thirty towns with ids 1 to 30 replace the cities, making the list longer than the
            // screen.
            JsonArray towns = new JsonArray();
            for (int i = 1; i <= 30; i++) {
                JsonObject town = new JsonObject();
                town.addProperty("id", String.valueOf(i));
                town.addProperty("name", "Town " + i);
                towns.add(town);
            }
            data.add("cities", towns);
        });
        syncThroughSplash();
        // With LandingActivityTest's helper and the geocoder shadow configured above, the device
        // location resolves to Town 25.
        LandingActivityTest.placeDeviceIn(app, "Town 25");
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        // The default city is set only once the location has been geocoded after start, so the
        // test waits for it and then idles to let the scroll run.
        waitUntil(() -> new SessionManager(app).getDefaultCity().equals("Town 25"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView list = addCity.findViewById(R.id.rv_city_list);
        // No view holder at position 0 shows the list scrolled away from the top. Town 25 at
        // adapter position 24 is highlighted, while its neighbour at 23 stays black.
        assertNull(list.findViewHolderForAdapterPosition(0));
        TextView town25 = list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.title);
        assertEquals("Town 25", town25.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.pledge_color), town25.getCurrentTextColor());
        TextView town24 = list.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.title);
        assertEquals(Color.BLACK, town24.getCurrentTextColor());
    }
}
