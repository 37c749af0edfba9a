/*
 * Robolectric tests of the History page, the second page of Home's ViewPager, which plots a city's
 * AQI readings on a LineChart for a 1-day, a week and a month tab. openHistory and tap wait until
 * the chart holds a new LineData object, so each step moves on only after a load has been drawn.
 * Expected labels are computed from hours-ago offsets against the clock both before and after the
 * load. The tests also cover band colours and the axis top, a city with no history, refused or
 * unsent loads, fast tab switches, unreadable values, and answers that arrive after Home is left.
 */
package com.ralmedex.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.navigation.NavigationView;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryFragmentTest extends ServerTestBase {

    /**
     * Set by openHistory and shared with tap and assertPoints.
     */
    private MainActivity main;
    private LineChart chart;

    /** Home, then a swipe to the History page, once its 1-day readings are plotted. */
    private void openHistory() {
        main = openHome();
        chart = main.findViewById(R.id.chart1);
        // The page is built beside Home and loads the 1-day tab there; becoming visible loads it again.
        waitUntil(() -> chart.getData() != null);
        // Keeping the first LineData lets the wait detect the reload by reference rather than by
        // content.
        LineData before = chart.getData();
        ((ViewPager) main.findViewById(R.id.home_pager)).setCurrentItem(1);
        waitUntil(() -> chart.getData() != before);
    }

    /**
     * Clicks a tab, then waits until the chart holds a LineData other than the one shown before
     * the click.
     */
    private void tap(int tab) {
        LineData before = chart.getData();
        main.findViewById(tab).performClick();
        waitUntil(() -> chart.getData() != before);
    }

    private int color(int id) {
        return app.getColor(id);
    }

    /** count points, one per reading; the first ones in order: x its index, y its value, its band
     *  colour, and the label of its time (hoursAgo before the server's answer) in pattern. */
    private void assertPoints(int count, String pattern, long start, double[] hoursAgo, int[] aqi, int[] colors) {
        // start is taken before the load and end after it, so each label must match formatting at
        // one of those two moments. The pattern's coarse fields, hours or days, usually make both
        // give the same text.
        long end = System.currentTimeMillis();
        LineDataSet set = chart.getData().getDataSetByIndex(0);
        assertEquals(count, set.getEntryCount());
        assertEquals(count, set.getCircleColors().size());
        for (int i = 0; i < aqi.length; i++) {
            // x is the point's index, not its time, and the axis formatter turns that index into
            // the label.
            assertEquals(i, set.getEntryForIndex(i).getX(), 0f);
            assertEquals(aqi[i], set.getEntryForIndex(i).getY(), 0f);
            assertEquals("point " + i, colors[i], set.getCircleColor(i));
            String label = chart.getXAxis().getValueFormatter().getFormattedValue(i);
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            // For example, 21 hours ago is 21 * 3600000 = 75600000 ms before the reference time.
            long ago = (long) (hoursAgo[i] * 3600000);
            assertTrue(label, label.equals(format.format(new Date(start - ago))) || label.equals(format.format(new Date(end - ago))));
        }
    }

    @Test
    public void eachTabLoadsItsReadingsOnceAndPlotsThemWithLabelsAndBands() {
        long start = System.currentTimeMillis();
        openHistory();
        // The 1-day tab has eight readings three hours apart, from 21 h to 0 h ago, all in the
        // Moderate band.
        int mod = color(R.color.moderate), sat = color(R.color.satisfactory);
        assertEquals("Mumbai", ((TextView) main.findViewById(R.id.history_location_tv)).getText().toString());
        assertPoints(8, "h a", start, new double[]{21, 18, 15, 12, 9, 6, 3, 0},
                new int[]{116, 124, 107, 132, 105, 134, 117, 118}, new int[]{mod, mod, mod, mod, mod, mod, mod, mod});

        // The week tab has six readings from 156 h to 36 h ago, 24 h apart, followed by the same
        // eight 1-day readings, 14 in all. Only 91 is Satisfactory.
        tap(R.id.week_history);
        assertPoints(14, "d MMM", start, new double[]{156, 132, 108, 84, 60, 36, 21, 18, 15, 12, 9, 6, 3, 0},
                new int[]{102, 151, 152, 91, 101, 149, 116, 124, 107, 132, 105, 134, 117, 118},
                new int[]{mod, mod, mod, sat, mod, mod, mod, mod, mod, mod, mod, mod, mod, mod});

        // Of the month's 37 points only the first three are checked, and the third, 88, is
        // Satisfactory.
        tap(R.id.month_history);
        assertPoints(37, "d MMM", start, new double[]{708, 684, 660}, new int[]{116, 151, 88}, new int[]{mod, mod, sat});

        // Loaded once: with the server gone, a tab shown before is drawn again from what it loaded.
        server.stop();
        main.findViewById(R.id.week_history).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(14, chart.getData().getEntryCount());
        main.findViewById(R.id.month_history).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(37, chart.getData().getEntryCount());
        // No toast appeared, so no failed call was reported for either tab.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTabColoursEachPointByItsBandAndTopsTheAxisAtTheNextHundred() throws Exception {
        // Band edges plus 0, with the oldest reading 20 h ago, so all eleven fall within the 1-day
        // tab too.
        int[] aqi = {0, 50, 51, 100, 101, 200, 201, 300, 301, 400, 401};
        restartServer(data -> {
            JsonArray history = new JsonArray();
            for (int i = 0; i < aqi.length; i++) {
                JsonObject point = new JsonObject();
                // hours_ago runs 20, 18, and so on down to 0, so the list is oldest first and
                // entry i holds aqi[i].
                point.addProperty("hours_ago", 2 * (aqi.length - 1 - i));
                point.addProperty("aqi", String.valueOf(aqi[i]));
                history.add(point);
            }
            data.getAsJsonObject("history").add("2", history);
        });
        openHistory();
        int good = color(R.color.good), sat = color(R.color.satisfactory), mod = color(R.color.moderate),
                poor = color(R.color.poor), vPoor = color(R.color.very_poor);
        // 0 and 50 are Good, each later pair splits at a band edge, and 401 alone is Severe.
        int[] bands = {good, good, sat, sat, mod, mod, poor, poor, vPoor, vPoor, color(R.color.severe)};
        for (int tab : new int[]{0, R.id.week_history, R.id.month_history}) {
            if (tab != 0) {
                tap(tab);
            }
            for (int i = 0; i < aqi.length; i++) {
                assertEquals(aqi[i], chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getY(), 0f);
                assertEquals(aqi[i] + " on " + tab, bands[i], chart.getData().getDataSetByIndex(0).getCircleColor(i));
            }
            // Checked on each tab, since each tab builds its own chart data.
            assertEquals(510f, chart.getAxisLeft().getAxisMaximum(), 0f);
        }
    }

    @Test
    public void aCityWithoutHistoryShowsTheEmptyChart() {
        main = openHome();
        chart = main.findViewById(R.id.chart1);
        // The 1-day chart has loaded for Mumbai before the city is changed in the strip.
        waitUntil(() -> chart.getData() != null);
        // The user picks Bengaluru in Home's city strip, then swipes to History.
        RecyclerView strip = main.findViewById(R.id.recycler_view_cities);
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scroll_ll).performClick();
        ((ViewPager) main.findViewById(R.id.home_pager)).setCurrentItem(1);
        // chart2 takes chart1's place when the city has no history, and the two swap visibility.
        View empty = main.findViewById(R.id.chart2);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals("Bengaluru", ((TextView) main.findViewById(R.id.history_location_tv)).getText().toString());
        // The page still shows the city's current AQI, 64, beside the empty chart.
        assertEquals("64", ((TextView) main.findViewById(R.id.text_aq_value_history)).getText().toString());
    }

    @Test
    public void aRefusedOrUnsentLoadLeavesTheChartAsItWas() throws Exception {
        openHistory();
        // Kept to check later that the chart holds this very object, not a redraw of it.
        LineData day = chart.getData();
        // The server no longer knows the city: it answers ack "false", and the chart stays.
        restartServer(data -> data.getAsJsonArray("cities").remove(1));
        main.findViewById(R.id.week_history).performClick();
        // The closing of the load's dialog marks that the refused answer has been handled.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertSame(day, chart.getData());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Without a connection nothing is asked: the connection message shows and the chart stays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.month_history).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());
        assertSame(day, chart.getData());
    }

    @Test
    public void aTabKeepsItsOwnReadingsWhenTheUserSwitchesBeforeTheyArrive() {
        openHistory();
        // Both taps happen before any answer is handled. Month, tapped last, is the tab shown,
        // with its 37 points.
        main.findViewById(R.id.week_history).performClick();
        main.findViewById(R.id.month_history).performClick();
        settle();
        assertEquals(37, chart.getData().getEntryCount());
        // With the server gone, the week tab is drawn from the readings it asked for.
        server.stop();
        main.findViewById(R.id.week_history).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(14, chart.getData().getEntryCount());
    }

    @Test
    public void anUnreadableReadingIsPlottedAsZeroOnEveryTab() throws Exception {
        // Adds a reading 30 h ago whose aqi is an empty string.
        restartServer(data -> {
            JsonObject point = new JsonObject();
            point.addProperty("hours_ago", 30);
            point.addProperty("aqi", "");
            data.getAsJsonObject("history").getAsJsonArray("2").add(point);
        });
        openHistory();
        tap(R.id.week_history);
        assertEquals(15, chart.getData().getEntryCount());
        // Week index 6 is this reading: the six daily points from 156 to 36 h ago sit at 0 to 5,
        // and the reading from 30 h ago comes before the one from 21 h ago.
        assertEquals(0f, chart.getData().getDataSetByIndex(0).getEntryForIndex(6).getY(), 0f);
        tap(R.id.month_history);
        assertEquals(38, chart.getData().getEntryCount());
    }

    @Test
    public void aReadingThatArrivesAfterTheUserLeftHomeIsDropped() {
        openHistory();
        ((NavigationView) main.findViewById(R.id.nav_drawer_menu)).getMenu().performIdentifierAction(R.id.menu_about, 0);
        // The drawer choice and the week tap both happen before settle() runs the pending work, so
        // the week answer comes after About has replaced Home, and chart1 can no longer be found.
        main.findViewById(R.id.week_history).performClick();
        settle();
        assertNull(main.findViewById(R.id.chart1));
    }
}
