/*
 * Robolectric tests of CompareActivity, reached from Home's compare icon once this device's cities
 * and readings are stored. Each of the two panels shows a chosen city's AQI, the status text and
 * colour of its band, and a list of measurement rows. The tests read those views and pick cities
 * through the two spinners. They check the same-city refusal dialog, the share text, the band
 * limits, the refusal when only one city is selected, and the NA shown for missing, empty or
 * unreadable readings. Server data is changed per test with restartServer before Home is opened.
 */
package com.ralmedex.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompareActivityTest extends ServerTestBase {

    /**
     * Set by openCompare; every helper below reads from it, so openCompare must run first.
     */
    private CompareActivity compare;

    /** Home, then its compare icon. */
    private void openCompare() {
        MainActivity main = openHome();
        main.findViewById(R.id.image_compare).performClick();
        compare = follow(main, CompareActivity.class);
        // Idles so both panels are filled before any assertion reads them.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) compare.findViewById(id)).getText().toString();
    }

    /** A panel's value, its band's status text and the value's colour. */
    private void assertPanel(int panel, String value, String status, int color) {
        boolean first = panel == 1;
        TextView valueView = compare.findViewById(first ? R.id.compare_text_aq_value_1 : R.id.compare_text_aq_value_2);
        assertEquals(value, valueView.getText().toString());
        // The value is passed as the assertion message, so a failure names the AQI whose band is
        // wrong.
        assertEquals(value, status, text(first ? R.id.compare_text_aq_status_1 : R.id.compare_text_aq_status_2));
        assertEquals(value, app.getColor(color), valueView.getCurrentTextColor());
    }

    /** The values of the measurement rows shown, in order (each row bound as when scrolled to). */
    private List<String> measurements(int list) {
        // Each row is created and bound through the adapter itself, so rows that were never laid
        // out are read too. Rows whose value view is hidden are left out, which is how the two
        // lists can differ in length.
        RecyclerView rv = compare.findViewById(list);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView value = row.itemView.findViewById(R.id.title_value);
            if (value.getVisibility() == View.VISIBLE) {
                values.add(value.getText().toString());
            }
        }
        return values;
    }

    private void pick(int spinner, int position) {
        ((Spinner) compare.findViewById(spinner)).setSelection(position);
        // Idling lets the selection change reach the activity before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The same-city pick was refused with its message and the spinner put back. */
    private void assertRefused(int spinner, int kept) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Same city data can not compare, please select another city to compare.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The refused spinner must be back at its previous position, kept.
        assertEquals(kept, ((Spinner) compare.findViewById(spinner)).getSelectedItemPosition());
        dialog.dismiss();
    }

    @Test
    public void bothPanelsShowStoredReadingsAndASameCityPickIsRefused() {
        openCompare();
        String moderate = app.getString(R.string.text_moderate_air);
        String satisfactory = app.getString(R.string.text_satisfactory_air);
        // With the default data, panel 1 holds Mumbai at 118 (moderate) and panel 2 holds
        // Bengaluru at 64 (satisfactory).
        assertPanel(1, "118", moderate, R.color.moderate);
        assertPanel(2, "64", satisfactory, R.color.satisfactory);
        assertEquals(Arrays.asList("118", "48.7", "126.3", "0.92", "41.5", "32.8", "8.4", "3.1"),
                measurements(R.id.compare_rv_aq_measurements_1));
        assertEquals(Arrays.asList("64", "22.4", "71.8", "0.61", "35.1", "21.3", "5.2"),
                measurements(R.id.compare_rv_aq_measurements_2));

        // Position 0 is Mumbai, which is already in panel 1, so picking it in panel 2 is refused
        // and Bengaluru stays at position 1. The mirror pick of Bengaluru in panel 1 is refused
        // the same way.
        pick(R.id.compare_sp_2, 0);
        assertRefused(R.id.compare_sp_2, 1);
        assertPanel(2, "64", satisfactory, R.color.satisfactory);
        pick(R.id.compare_sp_1, 1);
        assertRefused(R.id.compare_sp_1, 0);
        assertPanel(1, "118", moderate, R.color.moderate);
    }

    @Test
    public void shareSendsBothReadingsWithNaForNoReading() throws Exception {
        // Selects Mumbai and Chennai (id 4). Chennai has no reading, so the shared text gives NA
        // for it.
        restartServer(data -> data.getAsJsonObject("devices").getAsJsonObject(KNOWN_DEVICE).addProperty("cities", "2,4"));
        openCompare();
        compare.findViewById(R.id.compare_image_share).performClick();
        Intent chooser = shadowOf(compare).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the end of the text is fixed, holding both cities in selection order; what comes
        // before " just told me" is not checked.
        assertTrue(message, message.endsWith(" just told me that the air quality index of Mumbai is 118 and Chennai is NA."));
    }

    @Test
    public void eachBandHasItsStatusAndColourAndNoReadingShowsNa() throws Exception {
        // Readings for cities 1 to 7 at the band edges. -1 means no reading; then 50, 100, 200,
        // 300, 400 and 401 land in good, satisfactory, moderate, poor, very poor and severe. So 50
        // is still good and 100 still satisfactory: each band's upper limit is inclusive.
        String[] aqi = {"-1", "50", "100", "200", "300", "400", "401"};
        restartServer(data -> {
            // Surat (id 7) is added so the seven readings have seven cities, all selected in id
            // order.
            JsonObject city = new JsonObject();
            city.addProperty("id", "7");
            city.addProperty("name", "Surat");
            data.getAsJsonArray("cities").add(city);
            data.getAsJsonObject("devices").getAsJsonObject(KNOWN_DEVICE).addProperty("cities", "1,2,3,4,5,6,7");
            for (int i = 0; i < aqi.length; i++) {
                JsonObject reading = new JsonObject();
                reading.addProperty("aqi", aqi[i]);
                data.getAsJsonObject("readings").add(String.valueOf(i + 1), reading);
            }
        });
        openCompare();
        // Panel 1 holds city 1 with -1: NA, no status text and a white value.
        assertPanel(1, "NA", "", R.color.white);
        int[] status = {R.string.text_good_air, R.string.text_satisfactory_air, R.string.text_moderate_air,
                R.string.text_poor_air, R.string.text_very_poor_air, R.string.text_severe_air};
        int[] color = {R.color.good, R.color.satisfactory, R.color.moderate, R.color.poor, R.color.very_poor, R.color.severe};
        // Starting at 1 skips position 0, which panel 1 already shows and which would be refused
        // as the same city.
        for (int i = 1; i < aqi.length; i++) {
            pick(R.id.compare_sp_2, i);
            assertPanel(2, aqi[i], app.getString(status[i - 1]), color[i - 1]);
        }
    }

    @Test
    public void withOneCityCompareIsRefusedWithItsMessage() throws Exception {
        // With a single selected city, the compare icon shows a toast and starts nothing.
        restartServer(data -> data.getAsJsonObject("devices").getAsJsonObject(KNOWN_DEVICE).addProperty("cities", "2"));
        MainActivity main = openHome();
        main.findViewById(R.id.image_compare).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.message_compare_aq_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrUnreadableStoredReadingShowsNaNotGoodAir() throws Exception {
        restartServer(data -> {
            // Cities 2, 5 and 6 are selected. Bengaluru's reading is emptied and city 6 gets
            // "n/a"; both must show NA with no band.
            data.getAsJsonObject("devices").getAsJsonObject(KNOWN_DEVICE).addProperty("cities", "2,5,6");
            data.getAsJsonObject("readings").getAsJsonObject("5").addProperty("aqi", "");
            JsonObject unreadable = new JsonObject();
            unreadable.addProperty("aqi", "n/a");
            data.getAsJsonObject("readings").add("6", unreadable);
        });
        openCompare();
        // Panel 2 opens on Bengaluru's empty reading. Spinner position 2 is city 6's unreadable
        // one.
        assertPanel(2, "NA", "", R.color.white);
        pick(R.id.compare_sp_2, 2);
        assertPanel(2, "NA", "", R.color.white);
    }
}
