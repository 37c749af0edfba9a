/*
 * Robolectric tests of DbHelper's SQLite storage for cities, selected cities and per-city AQI
 * readings. Each test makes a new helper on the Robolectric application, and reading() builds a
 * CityAQIData with the same value in pm25 and co. The tests pin down how pollutant values are cut,
 * how names are matched, what happens with duplicate ids, and that every query closes its cursor.
 */
package com.ralmedex.database;

import com.ralmedex.models.CityAQIData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private DbHelper db;

    @Before
    public void open() {
        // The counts asserted below, such as two rows deleted, assume the database starts empty
        // for each test.
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * The aqi is fixed at "150", and the given value goes into both pm25 and co, so one call
     * checks the cut on two columns.
     */
    private static CityAQIData reading(String id, String value) {
        CityAQIData data = new CityAQIData();
        data.setCity_id(id);
        data.setAqi("150");
        data.setPm25(value);
        data.setCo(value);
        return data;
    }

    @Test
    public void insertKeepsSixCharactersOfEachPollutantAndUpdateFive() {
        // On insert, "123.4567" keeps six characters and becomes "123.45".
        db.insertAQI(reading("1", "123.4567"));
        assertEquals("123.45", db.getCityAqi("1").getPm25());
        assertEquals("123.45", db.getCityAqi("1").getCo());

        // Update keeps only five characters, so "98.76543" becomes "98.76", not "98.765".
        db.updateCityAQI("1", reading("1", "98.76543"));
        assertEquals("98.76", db.getCityAqi("1").getPm25());
        assertEquals("98.76", db.getCityAqi("1").getCo());
    }

    @Test
    public void cityIdIsFoundByNameIgnoringCase() {
        // The second name contains a space, so the match covers more than single words.
        db.insertCity("Delhi", "1");
        db.insertCity("Navi Mumbai", "7");
        assertEquals("1", db.getCityByName("DELHI").getId());
        assertEquals("7", db.getCityByName("navi mumbai").getId());
        // An unknown name returns null rather than throwing.
        assertNull(db.getCityByName("Pune"));
    }

    @Test
    public void duplicateRowsReadFirstAndAreAllDeleted() {
        // Two cities, two selections and two readings share id 2, and the helper accepts every
        // duplicate.
        db.insertCity("Bombay", "2");
        db.insertCity("Mumbai", "2");
        db.insertSelectedCity("Mumbai", "2");
        db.insertSelectedCity("Mumbai", "2");
        db.insertAQI(reading("2", "10"));
        db.insertAQI(reading("2", "20"));

        // A lookup by id returns the row inserted first.
        assertEquals("Bombay", db.getCity("2").getName());
        // Each delete returns the number of rows removed, boxed: 2 here, one for each copy.
        assertEquals(Integer.valueOf(2), db.deleteCity("2"));
        assertEquals(Integer.valueOf(2), db.deleteSelectedCity("2"));
        assertEquals(Integer.valueOf(2), db.deleteCityAQI("2"));
        assertNull(db.getCity("2"));
        assertEquals(0, db.getAllSelectedCities().size());
        assertNull(db.getCityAqi("2"));
    }

    @Test
    public void everyLookupClosesItsCursorFoundOrNot() {
        db.insertCity("Delhi", "1");
        db.insertSelectedCity("Delhi", "1");
        db.insertAQI(reading("1", "10"));
        // Clears the guard errors left by the inserts, so only the lookups below are judged.
        ShadowCloseGuard.reset();
        // Id "1" exists and "9" does not, so each lookup runs both its found and its not-found
        // path.
        for (String id : new String[]{"1", "9"}) {
            db.getCity(id);
            db.getCityByName(id.equals("1") ? "Delhi" : "Pune");
            db.getCityAqi(id);
        }
        db.getAllCities();
        db.getAllSelectedCities();
        db.getAllCitiesAQI();
        // A cursor left open is reported to the close guard, and any such error names Cursor.
        // String.valueOf keeps a null message from throwing.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), String.valueOf(open.getMessage()).contains("Cursor"));
        }
    }
}
