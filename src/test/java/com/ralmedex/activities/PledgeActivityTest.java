/*
 * Tests of the pledge screen. collectEmailAndLocation answers its opening dialog: an e-mail comes
 * back from the picker as a Credential result, then location permission is granted, a GPS fix is
 * simulated and the location button is tapped. After that it waits for the four pledge rows. Tests
 * then tap a row's icon to take or withdraw that pledge. They compare the row's count text and
 * icon with the server's own record, read back through the Retrofit client, and with the last
 * pledge statement SessionManager keeps. Other tests cover a tap with no network and a denied
 * location request.
 */
package com.ralmedex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.karumi.dexter.DexterActivity;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.app.SessionManager;
import com.ralmedex.models.Pledge;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PledgeActivityTest extends ServerTestBase {

    /** Answers the dialog as a user does: an e-mail from the hint picker, then the device location. */
    static RecyclerView collectEmailAndLocation(Activity pledge) {
        // The latest dialog is the one the pledge screen opened when it was built.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_select_email).performClick();
        // The e-mail button starts an activity for result. Sending back RESULT_OK with a
        // Credential answers it as the hint picker would.
        ShadowActivity.IntentForResult picker = shadowOf(pledge).getNextStartedActivityForResult();
        shadowOf(pledge).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("me@example.com").build()));
        // The dialog must stay open after the e-mail, since the location is still needed.
        assertTrue(dialog.isShowing());

        // Permission and a fresh fix are set up before the tap, so the location request can be
        // satisfied.
        shadowOf(pledge.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.07);
        here.setLongitude(72.87);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) pledge.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(here);
        dialog.findViewById(R.id.btn_select_location).performClick();
        RecyclerView list = pledge.findViewById(R.id.rv_pledge_list);
        // Four rows mean the pledges have loaded, and by then the dialog must have closed.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertFalse(dialog.isShowing());
        // Lets the RecyclerView lay out its rows before callers read them.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /**
     * Idles first so the row reflects the latest adapter update. getChildAt counts laid-out
     * children, so i matches the pledge index while all four rows are on screen.
     */
    static View row(RecyclerView list, int i) {
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(i);
    }

    static String count(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.pledge_count)).getText().toString();
    }

    private static int icon(RecyclerView list, int i) {
        // The resource id the icon's drawable was created from, e.g. R.drawable.uncheck or
        // R.drawable.green_check.
        return shadowOf(((ImageView) row(list, i).findViewById(R.id.img_pledge_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the pledges synchronously for KNOWN_DEVICE through the app's Retrofit client, so the
     * checks see what the server stored rather than what the screen shows.
     */
    private Pledge onServer(int index) throws IOException {
        List<Pledge> pledges = APICommon.getInstance().create(ApiInterface.class)
                .getPledges(KNOWN_DEVICE).execute().body().getData().getPledges();
        return pledges.get(index);
    }

    @Test
    public void pledgeIconCollectsEmailAndLocationThenTapTakesPledge() throws IOException {
        syncThroughSplash();
        new SessionManager(app).setIsSecondTime(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's content appears later than setup, so the test waits until the pledge text view
        // exists before clicking it.
        waitUntil(() -> main.findViewById(R.id.text_i_pledge) != null);
        main.findViewById(R.id.text_i_pledge).performClick();
        PledgeActivity pledge = follow(main, PledgeActivity.class);

        RecyclerView list = collectEmailAndLocation(pledge);
        assertEquals("I will use public transport at least once a week.",
                ((TextView) row(list, 0).findViewById(R.id.pledge_title)).getText().toString());
        // Row 0 starts unselected at 120. One tap should take it, giving 121, the green_check
        // icon, a selected pledge with count "121" on the server, and its statement saved as the
        // last pledge.
        assertEquals("120 Pledges", count(list, 0));
        assertEquals(R.drawable.uncheck, icon(list, 0));
        assertEquals(R.drawable.green_check, icon(list, 1));

        row(list, 0).findViewById(R.id.img_pledge_icon).performClick();
        waitUntil(() -> count(list, 0).equals("121 Pledges"));
        assertEquals(R.drawable.green_check, icon(list, 0));
        assertTrue(onServer(0).isSelected());
        assertEquals("121", onServer(0).getCount());
        assertEquals("I will use public transport at least once a week.", new SessionManager(app).getLastPledgeStatement());
        assertFalse(pledge.isFinishing());
    }

    @Test
    public void withdrawingAndRetakingAPledgeMovesItsCountDownThenUp() throws IOException {
        PledgeActivity pledge = Robolectric.buildActivity(PledgeActivity.class).setup().get();
        RecyclerView list = collectEmailAndLocation(pledge);
        // Row 1 starts selected at 85. The first tap withdraws it, 85 to 84 and unselected. The
        // second tap retakes it, back to 85 and selected.
        assertEquals("85 Pledges", count(list, 1));

        row(list, 1).findViewById(R.id.img_pledge_icon).performClick();
        waitUntil(() -> count(list, 1).equals("84 Pledges"));
        assertFalse(onServer(1).isSelected());
        assertEquals("84", onServer(1).getCount());

        row(list, 1).findViewById(R.id.img_pledge_icon).performClick();
        waitUntil(() -> count(list, 1).equals("85 Pledges"));
        assertTrue(onServer(1).isSelected());
        assertEquals("85", onServer(1).getCount());
        // After retaking, row 1's statement is the one saved as the last pledge.
        assertEquals("I will not burn garbage or dry leaves.", new SessionManager(app).getLastPledgeStatement());
    }

    @Test
    public void tapWithoutConnectionShowsErrorAndClosesWithoutSaving() throws IOException {
        PledgeActivity pledge = Robolectric.buildActivity(PledgeActivity.class).setup().get();
        RecyclerView list = collectEmailAndLocation(pledge);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes only after the list has loaded, so just the tap meets it. Row 3 must
        // stay unselected at 230 on the server while the screen finishes.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(list, 3).findViewById(R.id.img_pledge_icon).performClick();
        assertEquals(app.getString(R.string.connection_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(pledge.isFinishing());
        assertFalse(onServer(3).isSelected());
        assertEquals("230", onServer(3).getCount());
    }

    @Test
    public void locationButtonWaitsForItsRequestWhichGoesOnAfterARationale() {
        PledgeActivity pledge = Robolectric.buildActivity(PledgeActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View location = dialog.findViewById(R.id.btn_select_location);
        // With the rationale flag set, the request takes the path that shows a rationale before
        // asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        location.performClick();
        // A spinner stands in for the button until the request ends, so it can't be tapped twice.
        assertEquals(View.GONE, location.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.location_progress).getVisibility());

        // The permission request runs in Dexter's own activity, so the test follows to it to
        // deliver the answer there.
        DexterActivity asking = follow(pledge, DexterActivity.class);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // A denial must bring the button back, show the toast and leave the dialog open for
        // another try.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, location.getVisibility());
        assertEquals("Location Permission is needed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
