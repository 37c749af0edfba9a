/*
 * Robolectric tests of the tutorial screen's buttons. Each test builds the activity with a chosen
 * IS_CITY_SELECTED extra, clicks Next or Skip, and reads the resulting state. That state is the
 * pager's page, the button label, Skip's visibility, and which activity the shadow recorded as
 * started next. The started activity is Landing or Main depending on the extra.
 */
package com.ralmedex.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralmedex.R;
import com.ralmedex.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HowToUseActivityTest extends ServerTestBase {

    /**
     * Passes citySelected as the boolean "IS_CITY_SELECTED" extra. setup() drives the activity to
     * resumed, so its views can be looked up straight away.
     */
    private Activity open(boolean citySelected) {
        Intent intent = new Intent(app, HowToUseActivity.class).putExtra("IS_CITY_SELECTED", citySelected);
        return Robolectric.buildActivity(HowToUseActivity.class, intent).setup().get();
    }

    // Next walks the four pages; on the last, Skip hides and "Get started" leads to Landing.
    @Test
    public void nextWalksFourPagesThenGetStartedOpensLanding() {
        Activity tutorial = open(false);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        TextView next = tutorial.findViewById(R.id.btn_Next);
        assertEquals(4, pager.getAdapter().getCount());

        // Pages are indexed 0 to 3. Each click moves from page-1 to page, so after the third click
        // the pager sits on index 3, the last page, and the label must have changed.
        for (int page = 1; page <= 3; page++) {
            assertEquals(tutorial.getString(R.string.next), next.getText().toString());
            next.performClick();
            // Runs the work the click posted to the main looper before the pager's current item is
            // read.
            shadowOf(getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(tutorial.getString(R.string.get_started), next.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.btn_skip).getVisibility());

        // On the last page the same button leaves the tutorial instead of paging on.
        next.performClick();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    // With a city already selected, Skip goes straight to MainActivity.
    @Test
    public void skipWithCitySelectedOpensMain() {
        Activity tutorial = open(true);
        tutorial.findViewById(R.id.btn_skip).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
