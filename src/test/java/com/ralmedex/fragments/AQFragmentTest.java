/*
 * Robolectric tests of the Home screen in MainActivity, run against the stub server. They cover
 * the current city's reading, the city strip, the details list, refresh, share, coach marks, the
 * pledge pop-up and the mapping from AQI to band. Tests reach Home through openHome or through
 * syncThroughSplash followed by building MainActivity. restartServer is given a lambda that edits
 * the stub's JSON data, and device() reaches the record that holds KNOWN_DEVICE's selected city
 * ids. Assertions read views by id through small helpers and compare them with what DbHelper,
 * SessionManager and the stub hold, so a reading that is shown and the stored one must agree.
 */
package com.ralmedex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.activities.MainActivity;
import com.ralmedex.activities.PledgeActivity;
import com.ralmedex.activities.PopUpActivity;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AQFragmentTest extends ServerTestBase {

    /**
     * A 900dp tall screen lays out more rows, and rows() can read only rows that are laid out.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void homeShowsTheCitysReadingAndRefreshReadsTheServerAgain() throws Exception {
        MainActivity main = openHome();
        assertEquals("Mumbai", text(main, R.id.text_current_city));
        assertEquals(View.VISIBLE, main.findViewById(R.id.aq_basic).getVisibility());
        assertEquals("118", text(main, R.id.text_AQ_value));
        assertEquals("Moderate", text(main, R.id.text_aq_status));
        // An AQI of 118 falls between 101 and 200, so the status, circle, smiley and suggestion
        // all follow the Moderate band.
        assertEquals(0xFFFFC000, circleColour(main));
        assertEquals(R.drawable.moderate_air, smiley(main));
        assertEquals("Moderate", text(main, R.id.suggestion_btn));
        assertEquals("Sensitive groups should cut long outdoor exertion.", text(main, R.id.suggestion_text));
        // The two views are joined so that one assertion covers the reading's source city and its
        // distance.
        assertEquals("Navi Mumbai (14 km)", text(main, R.id.text_current_AQ_city) + text(main, R.id.text_distance_current_city));
        // The stored time is epoch milliseconds. The test formats that same value in the default
        // locale rather than fixing a string that depends on when it runs.
        Date written = new Date(Long.parseLong(new DbHelper(app).getCityAqi("2").getTime()));
        assertEquals(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(written), text(main, R.id.text_current_time));
        assertEquals(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(written), text(main, R.id.text_current_date));
        // Each strip row is its AQI followed by its city name, one row per selected city.
        assertEquals(Arrays.asList("118 Mumbai", "64 Bengaluru"), rows(main, R.id.recycler_view_cities));

        main.findViewById(R.id.button_aq_details).performClick();
        // Lets the details list lay out before its rows are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("AQI  118", "PM25 48.7 ug/m3", "PM10 126.3 ug/m3", "CO 0.92 mg/m3", "O3 41.5 ug/m3",
                "NO2 32.8 ug/m3", "SO2 8.4 ug/m3", "BC 3.1 ug/m3"), rows(main, R.id.rv_aq_measurements));

        // The stub comes back with city 2's AQI raised to 250, which is in the Poor band.
        restartServer(d -> d.getAsJsonObject("readings").getAsJsonObject("2").addProperty("aqi", "250"));
        main.findViewById(R.id.image_refresh).performClick();
        DbHelper db = new DbHelper(app);
        // Refresh does not block, so the test waits on the stored value and then checks that the
        // views show it too.
        waitUntil(() -> db.getCityAqi("2").getAqi().equals("250"));
        assertEquals("250", text(main, R.id.text_AQ_value));
        assertEquals("Poor", text(main, R.id.text_aq_status));
    }

    @Test
    public void aCityTheServerHasNoReadingForIsDroppedThereAndLocally() throws Exception {
        // City 6 has no reading on the stub. The app removes it from both the server's selection
        // and the local one and falls back to city 5.
        restartServer(d -> device(d).addProperty("cities", "6,5"));
        MainActivity main = openHome();
        assertEquals("5", server.selectedCities(KNOWN_DEVICE));
        DbHelper db = new DbHelper(app);
        assertEquals(1, db.getAllSelectedCities().size());
        assertNull(db.getCityAqi("6"));
        assertEquals("5", new SessionManager(app).getMyCity());
        assertEquals(app.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
        assertEquals("Bengaluru", text(main, R.id.text_current_city));
        assertEquals("64", text(main, R.id.text_AQ_value));
    }

    @Test
    public void noReadingForAnySelectedCityClosesHome() throws Exception {
        // With city 6 as the only selection, dropping it leaves nothing to show.
        restartServer(d -> device(d).addProperty("cities", "6"));
        syncThroughSplash();
        // Set after the splash so that MainActivity takes the returning-user path.
        new SessionManager(app).setIsSecondTime(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(app.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theServersRefusalOfTheDropIsShownAndNothingIsRemoved() throws Exception {
        // The first sync stores all three selections locally.
        restartServer(d -> device(d).addProperty("cities", "2,5,6"));
        syncThroughSplash();
        // The server has since dropped Mumbai (the device's city) and Pune.
        restartServer(d -> {
            device(d).addProperty("cities", "2,5,6");
            d.getAsJsonObject("readings").remove("2");
            JsonArray cities = d.getAsJsonArray("cities");
            // Index 5 is removed before index 1 so that the first removal does not shift the
            // second one's target.
            cities.remove(5);
            cities.remove(1);
        });
        new SessionManager(app).setIsSecondTime(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The stub's error text is shown as the toast. After that refusal the local selections,
        // the session city and the server's list all stay as they were.
        assertEquals("Unknown city id: 6", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new DbHelper(app).getAllSelectedCities().size());
        assertEquals("2", new SessionManager(app).getMyCity());
        assertEquals("2,5,6", server.selectedCities(KNOWN_DEVICE));
    }

    @Test
    public void withoutConnectionRefreshShowsTheStoredReading() throws Exception {
        MainActivity main = openHome();
        // The stub would now answer 250, but with no network the refresh must not call it. The
        // stored 118 remains and no toast appears.
        restartServer(d -> d.getAsJsonObject("readings").getAsJsonObject("2").addProperty("aqi", "250"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.image_refresh).performClick();
        settle();
        assertEquals("118", new DbHelper(app).getCityAqi("2").getAqi());
        assertEquals("118", text(main, R.id.text_AQ_value));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tappingACityInTheStripShowsItsReading() {
        MainActivity main = openHome();
        // Position 1 in the strip is Bengaluru, id 5, and tapping it makes that the session's
        // city.
        tapCity(main, 1);
        assertEquals("5", new SessionManager(app).getMyCity());
        assertEquals("Bengaluru", text(main, R.id.text_current_city));
        assertEquals("64", text(main, R.id.text_AQ_value));
        assertEquals("Satisfactory", text(main, R.id.text_aq_status));
        assertEquals(0xFF92D050, circleColour(main));
        assertEquals("Enjoy outdoor activities.", text(main, R.id.suggestion_text));
        RecyclerView strip = main.findViewById(R.id.recycler_view_cities);
        // The tapped row gets the selected colour, and the row that was selected before gets
        // colour 0, which is fully transparent.
        assertEquals(app.getColor(R.color.selected_city_bg_color), stripBackground(strip, 1));
        assertEquals(0, stripBackground(strip, 0));
    }

    @Test
    public void shareSendsTheShownCitysReadingWithNaForNone() throws Exception {
        // City 4 comes first and has no reading, so the text shared for it uses NA.
        restartServer(d -> device(d).addProperty("cities", "4,2"));
        MainActivity main = openHome();
        assertTrue(shared(main).endsWith(" the air quality of Chennai is NA. What is it in your city?"));
        tapCity(main, 1);
        assertTrue(shared(main).endsWith(" the air quality of Mumbai is 118. What is it in your city?"));
    }

    /**
     * The first run leaves the second-time flag unset, so Home steps through the coach marks and
     * later posts the pledge pop-up.
     */
    @Test
    public void firstRunCoachMarksThenThePledgePopUpOnce() {
        syncThroughSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DbHelper db = new DbHelper(app);
        // Waits until Mumbai's reading is stored before checking the coach marks.
        waitUntil(() -> !db.getCityAqi("2").getAqi().isEmpty());
        int[] panels = {R.id.coach_detail_text_layout, R.id.coach_location_text_layout,
                R.id.coach_compare_text_layout, R.id.coach_pledge_text_layout};
        // At each step only that step's panel is visible, and "got it" moves on. After the fourth
        // step the whole overlay hides and the second-time flag is set.
        for (int step = 0; step < 4; step++) {
            for (int i = 0; i < 4; i++) {
                assertEquals(i == step ? View.VISIBLE : View.GONE, main.findViewById(panels[i]).getVisibility());
            }
            main.findViewById(R.id.card_got_it).performClick();
        }
        assertEquals(View.GONE, main.findViewById(R.id.fl_coachmark).getVisibility());
        SessionManager session = new SessionManager(app);
        assertTrue(session.getIsSecondTime());

        // Twelve seconds of simulated time let the delayed pop-up start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), next.getComponent().getClassName());
        // The pop-up is built from the exact Intent that Home sent.
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, next).setup().get();
        // Tapping the pop-up opens PledgeActivity, finishes the pop-up and records that it was
        // shown, so the next Home does not post it again.
        popUp.findViewById(R.id.linearLayout_pop_up).performClick();
        assertEquals(PledgeActivity.class.getName(), shadowOf(popUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popUp.isFinishing());
        assertTrue(session.getIsPledgePopUpShown());

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aqiBandsGiveTheirTextColourAndSmiley() throws Exception {
        // Each pair sits on a band edge: 50/51, 100/101, 200/201, 300/301 and 400/401. -1 is below
        // every band.
        String[] aqi = {"50", "51", "100", "101", "200", "201", "300", "301", "400", "401", "-1"};
        // A status of 0 means the status view must be empty. For -1, the colour and smiley still
        // fall back to the good band's.
        int[] status = {R.string.text_good_air, R.string.text_satisfactory_air, R.string.text_satisfactory_air,
                R.string.text_moderate_air, R.string.text_moderate_air, R.string.text_poor_air, R.string.text_poor_air,
                R.string.text_very_poor_air, R.string.text_very_poor_air, R.string.text_severe_air, 0};
        int[] colour = {R.color.good_transparet, R.color.satisfactory_transparet, R.color.satisfactory_transparet,
                R.color.moderate_transparet, R.color.moderate_transparet, R.color.poor_transparet, R.color.poor_transparet,
                R.color.very_poor_transparet, R.color.very_poor_transparet, R.color.severe_transparet, R.color.good_transparet};
        int[] smiley = {R.drawable.good_air, R.drawable.satisfactory, R.drawable.satisfactory, R.drawable.moderate_air,
                R.drawable.moderate_air, R.drawable.poor, R.drawable.poor, R.drawable.very_poor, R.drawable.very_poor,
                R.drawable.severe, R.drawable.good_air};
        // One city per reading, without a server colour, so each band shows its own.
        restartServer(d -> {
            // Eleven cities with ids 1 to 11, each with a reading that holds only an aqi. All are
            // selected in that order, so strip position i shows aqi[i].
            JsonArray cities = new JsonArray();
            JsonObject readings = new JsonObject();
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < aqi.length; i++) {
                JsonObject city = new JsonObject();
                city.addProperty("id", "" + (i + 1));
                city.addProperty("name", "City " + aqi[i]);
                cities.add(city);
                JsonObject reading = new JsonObject();
                reading.addProperty("aqi", aqi[i]);
                readings.add("" + (i + 1), reading);
                ids.add("" + (i + 1));
            }
            d.add("cities", cities);
            d.add("readings", readings);
            device(d).addProperty("cities", String.join(",", ids));
        });
        MainActivity main = openHome();
        for (int i = 0; i < aqi.length; i++) {
            // The first city is shown when Home opens, and each later one is tapped by its strip
            // position.
            if (i > 0) tapCity(main, i);
            // aqi[i] is the failure message, so a failure names the band edge that broke.
            assertEquals(aqi[i], "City " + aqi[i], text(main, R.id.text_current_city));
            assertEquals(aqi[i], status[i] == 0 ? "" : app.getString(status[i]), text(main, R.id.text_aq_status));
            assertEquals(aqi[i], app.getColor(colour[i]), circleColour(main));
            assertEquals(aqi[i], smiley[i], smiley(main));
        }
        // After the last tap, for -1, the detail block is shown with NA in text_aq_value, which is
        // a different view from text_AQ_value.
        assertEquals(View.VISIBLE, main.findViewById(R.id.aq_detail).getVisibility());
        assertEquals("NA", text(main, R.id.text_aq_value));
    }

    @Test
    public void withoutAStoredReadingForItsCityHomeStillOpensOnIt() {
        // The sync stores Mumbai's reading, and deleting it leaves a selected city with no stored
        // row.
        syncThroughSplash();
        new SessionManager(app).setIsSecondTime(true);
        new DbHelper(app).deleteCityAQI("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("Mumbai", text(main, R.id.text_current_city));
        main.findViewById(R.id.button_aq_details).performClick();
        shadowOf(getMainLooper()).idle();
        // The details list then holds only the AQI row, showing NA. Unlike a city the server has
        // no reading for, a missing local row does not close Home.
        assertEquals(Arrays.asList("AQI  NA"), rows(main, R.id.rv_aq_measurements));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFailedRefreshWritesNothingAndAnAnswerAfterLeavingHomeIsDropped() throws Exception {
        MainActivity main = openHome();
        DbHelper db = new DbHelper(app);
        // The time is kept for comparison later. The 5 ms sleep makes sure any rewrite would carry
        // a different millisecond.
        String written = db.getCityAqi("2").getTime();
        Thread.sleep(5);
        // The server fails the call (HTTP 400): the stored readings are not taken as fresh.
        restartServer(d -> d.add("readings", new JsonArray()));
        main.findViewById(R.id.image_refresh).performClick();
        settle();
        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(written, db.getCityAqi("2").getTime());

        // The user leaves Home for About while a refresh is on its way, and it fails.
        server.stop();
        ((NavigationView) main.findViewById(R.id.nav_drawer_menu)).getMenu().performIdentifierAction(R.id.menu_about, 0);
        main.findViewById(R.id.image_refresh).performClick();
        settle();
        assertEquals(written, db.getCityAqi("2").getTime());
    }

    /**
     * The selected city ids of the default device are held here as one comma-separated string
     * under "cities".
     */
    private static JsonObject device(JsonObject data) {
        return data.getAsJsonObject("devices").getAsJsonObject(KNOWN_DEVICE);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a row that is not
     * laid out. Idles after the click so the new city's reading is shown before any assertion.
     */
    private static void tapCity(Activity a, int position) {
        RecyclerView strip = a.findViewById(R.id.recycler_view_cities);
        strip.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The cast fails if the row's background is not a plain ColorDrawable.
     */
    private static int stripBackground(RecyclerView strip, int position) {
        return ((ColorDrawable) strip.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    /**
     * Taps share and checks that a chooser wraps a text/plain ACTION_SEND, then returns that
     * intent's message.
     */
    private static String shared(Activity a) {
        a.findViewById(R.id.image_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The colour of the AQI circle, read as its GradientDrawable's default colour.
     */
    private static int circleColour(Activity a) {
        return ((GradientDrawable) a.findViewById(R.id.ll_AQ_container).getBackground()).getColor().getDefaultColor();
    }

    /**
     * The smiley is identified by the drawable resource it was created from, which Robolectric's
     * shadow records.
     */
    private static int smiley(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.image_smiley)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of each laid-out row's visible TextViews, joined by spaces. */
    private static List<String> rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    /**
     * Walks the tree depth first. A hidden view adds nothing, even if it has visible children. A
     * TextView, Buttons included, adds its text and a space. Any other view adds only what its
     * children add.
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) s.append(texts(g.getChildAt(i)));
        }
        return s.toString();
    }
}
