/*
 * Opens the how-to-use pager from MainActivity's navigation drawer and walks it with Next. It
 * checks that finishing the last page returns the main frame to HomeFragment, and so does Skip.
 */
package com.ralmedex.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.activities.MainActivity;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HowToUseFragmentTest extends ServerTestBase {

    private MainActivity main;

    private Fragment shown() {
        // Fragment transactions commit asynchronously, so the main looper is drained before the
        // frame is read. Otherwise the fragment shown before the drawer action would still be
        // found.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    private View openHowToUse() {
        NavigationView drawer = main.findViewById(R.id.nav_drawer_menu);
        drawer.getMenu().performIdentifierAction(R.id.menu_how_to_use, 0);
        Fragment page = shown();
        assertTrue(page instanceof HowToUseFragment);
        return page.getView();
    }

    // The drawer's How to use shows the four pages; Next on the last, and Skip, go Home.
    @Test
    public void drawerTutorialReturnsHomeByNextAndBySkip() {
        main = openHome();
        assertTrue(shown() instanceof HomeFragment);

        View page = openHowToUse();
        ViewPager pager = page.findViewById(R.id.pager);
        TextView next = page.findViewById(R.id.btn_Next);
        assertEquals(4, pager.getAdapter().getCount());
        // Three clicks move from page 0 to page 3, the last of the four. The fourth click below
        // leaves the tutorial instead of turning a page.
        for (int i = 1; i <= 3; i++) {
            next.performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals(main.getString(R.string.get_started), next.getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_skip).getVisibility());
        next.performClick();
        assertTrue(shown() instanceof HomeFragment);
        settle();

        // A fresh open proves that Skip also returns Home, not only Next on the last page.
        openHowToUse().findViewById(R.id.btn_skip).performClick();
        assertTrue(shown() instanceof HomeFragment);
    }
}
