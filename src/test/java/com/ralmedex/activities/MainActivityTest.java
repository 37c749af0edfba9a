/*
 * Tests that MainActivity's navigation drawer swaps the fragment in main_framelayout. Each drawer
 * item is opened in turn, then the test checks the page class, the drawer's checked item and the
 * toolbar's visibility. Back must always return to Home and re-check the Home item. Back from Home
 * finishes the activity.
 */
package com.ralmedex.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.fragments.AboutFragment;
import com.ralmedex.fragments.FAQFragment;
import com.ralmedex.fragments.HomeFragment;
import com.ralmedex.fragments.HowToUseFragment;
import com.ralmedex.fragments.SettingsFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void drawerItemsOpenTheirPagesAndBackReturnsHome() {
        MainActivity main = openHome();
        NavigationView drawer = main.findViewById(R.id.nav_drawer_menu);
        View toolbar = main.findViewById(R.id.toolbar);
        assertEquals(HomeFragment.class, page(main).getClass());
        // items and pages are parallel arrays, so items[i] must open pages[i]. Reordering one
        // needs the same change in the other.
        int[] items = {R.id.menu_setting, R.id.menu_how_to_use, R.id.menu_about, R.id.menu_faqs};
        Class<?>[] pages = {SettingsFragment.class, HowToUseFragment.class, AboutFragment.class, FAQFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            settle();
            assertEquals(pages[i], page(main).getClass());
            assertEquals(items[i], drawer.getCheckedItem().getItemId());
            // Only the How-to-use page hides the toolbar (GONE). Every other page keeps it
            // VISIBLE.
            assertEquals(items[i] == R.id.menu_how_to_use ? View.GONE : View.VISIBLE, toolbar.getVisibility());
            // Back from a drawer page returns to Home rather than leaving the activity.
            main.onBackPressed();
            settle();
            assertEquals(HomeFragment.class, page(main).getClass());
            assertEquals(R.id.menu_home, drawer.getCheckedItem().getItemId());
            assertEquals(View.VISIBLE, toolbar.getVisibility());
        }
        // Opens About and then Home with no settle between them, checking that ending on Home
        // leaves Home shown.
        drawer.getMenu().performIdentifierAction(R.id.menu_about, 0);
        drawer.getMenu().performIdentifierAction(R.id.menu_home, 0);
        settle();
        assertEquals(HomeFragment.class, page(main).getClass());

        // With Home on screen, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the fragment currently held by main_framelayout, that is, the page on show.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }
}
