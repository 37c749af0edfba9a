/*
 * Robolectric test that opens Home, picks About from the drawer menu and checks that the fragment
 * now in main_framelayout shows the about_text string. It reads the first child of the fragment's
 * root as a TextView, so a different first child in that layout breaks the cast.
 */
package com.ralmedex.fragments;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutFragmentTest extends ServerTestBase {

    @Test
    public void drawerAboutShowsTheAboutText() {
        MainActivity main = openHome();
        ((NavigationView) main.findViewById(R.id.nav_drawer_menu)).getMenu().performIdentifierAction(R.id.menu_about, 0);
        settle();
        AboutFragment about = (AboutFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
        TextView text = (TextView) ((ViewGroup) about.getView()).getChildAt(0);
        assertTrue(text.isShown());
        assertEquals(app.getString(R.string.about_text), text.getText().toString());
    }
}
