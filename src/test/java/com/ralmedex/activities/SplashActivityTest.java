package com.ralmedex.activities;

import android.content.Intent;

import com.ralmedex.ServerTestBase;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends ServerTestBase {

    @Test
    public void firstRunStoresCitiesRestoresSelectionAndOpensTutorial() {
        Intent next = syncThroughSplash();

        DbHelper db = new DbHelper(app);
        assertEquals(6, db.getAllCities().size());
        assertEquals(2, db.getAllSelectedCities().size());
        SessionManager session = new SessionManager(app);
        assertEquals("2", session.getMyCity());
        assertEquals("3", session.getCityUpdateVersion());
        assertEquals(HowToUseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_CITY_SELECTED", false));
    }
}
