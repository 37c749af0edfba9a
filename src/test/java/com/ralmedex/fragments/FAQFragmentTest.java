/*
 * Robolectric test of the FAQ screen reached from the drawer. The screen is an ExpandableListView
 * of the faq_question array, where tapping a question expands its answer and collapses the answer
 * that was open before.
 */
package com.ralmedex.fragments;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralmedex.R;
import com.ralmedex.ServerTestBase;
import com.ralmedex.activities.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FAQFragmentTest extends ServerTestBase {

    @Test
    public void sixQuestionsWithOneAnswerOpenAtATime() {
        MainActivity main = openHome();
        ((NavigationView) main.findViewById(R.id.nav_drawer_menu)).getMenu().performIdentifierAction(R.id.menu_faqs, 0);
        settle();
        ExpandableListView list = main.findViewById(R.id.expandableListView);
        String[] shown = new String[list.getChildCount()];
        // With every group collapsed, each laid-out child is one question row, so the texts of the
        // children must equal the array.
        for (int i = 0; i < shown.length; i++) shown[i] = ((TextView) list.getChildAt(i)).getText().toString();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.faq_question)), Arrays.asList(shown));

        // Opening group 2 puts its answer at flat position 3, right under it.
        tap(list, 2);
        assertTrue(row(list, 3).startsWith("● Particulate matter (PM) is a complex mixture"));
        // Opening group 4 collapses group 2. Flat 3 is then question 3 again, and group 4's answer
        // moves to flat 5.
        tap(list, 4);
        assertTrue(list.isGroupExpanded(4));
        assertFalse(list.isGroupExpanded(2));
        assertEquals(app.getResources().getStringArray(R.array.faq_question)[3], row(list, 3));
        assertTrue(row(list, 5).startsWith("● An AQI is defined as an overall scheme"));
    }

    /**
     * Turns a group index into its flat position and clicks the child shown there, offset by the
     * first visible position, as a user's tap would.
     */
    private static void tap(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The cast assumes that every row, question or answer, is a TextView.
     */
    private static String row(ExpandableListView list, int flat) {
        return ((TextView) list.getChildAt(flat - list.getFirstVisiblePosition())).getText().toString();
    }
}
