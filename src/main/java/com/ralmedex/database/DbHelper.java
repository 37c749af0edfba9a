/*
 * Stores the app's city list, the user's selected cities and the latest air-quality readings per
 * city in a local SQLite database, with insert, update, delete and read methods per table.
 * SQLiteOpenHelper opens the database on the first getReadableDatabase or getWritableDatabase call
 * and runs onCreate to build the three tables, or onUpgrade when DB_VERSION rises. Every column is
 * text and no table has a key, so ids match as strings and repeated inserts add rows. insertAQI
 * and updateCityAQI trim pollutant strings, stamp the time and flatten the first suggestion into
 * three columns that getCityAqi and getAllCitiesAQI read back.
 */
package com.ralmedex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.models.Suggestions;

import java.util.ArrayList;

/**
 * Each public method gets the database from the helper itself, so callers need only construct it
 * with a Context; no method here closes the database handle.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";

    public static final String DB_NAME = "aqi.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * file, and onUpgrade as written drops all three tables along with their rows.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "city_table";
    public static final String TABLE_NAME_SELECTED_CITY = "selected_city_table";
    public static final String TABLE_NAME_CITY_AQ = "city_aq_data_table";

    public static final String COLUMN_ID = "city_id";
    public static final String COLUMN_CITY_NAME = "city_name";
    public static final String COLUMN_ID_SELECTED_CITY = "selected_city_id";
    public static final String COLUMN_CITY_NAME_SELECTED_CITY = "selected_city_name";
    public static final String COLUMN_ID_CITY_AQ = "aq_city_id";
    public static final String COLUMN_AQI = "aqi";
    public static final String COLUMN_PM25 = "pm_25";
    public static final String COLUMN_PM10 = "pm_10";
    public static final String COLUMN_O3 = "o_3";
    public static final String COLUMN_CO = "co";
    public static final String COLUMN_SO2 = "so_2";
    public static final String COLUMN_NO2 = "no_2";
    public static final String COLUMN_BC = "bc";
    public static final String COLUMN_TIME_AQ = "time";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_NEARBY_CITY = "near_city";
    /**
     * Private, unlike the other column names: only this class reads and writes the three
     * suggestion columns.
     */
    private static final String COLUMN_SUGGESTION_TEXT = "suggestion_text";
    private static final String COLUMN_SUGGESTION_COLOR = "suggestion_color";
    private static final String COLUMN_SUGGESTION_BTN = "suggestion_btn";


    /**
     * No primary key or unique constraint, so the same city id can be stored more than once, and
     * lookups by id take whichever matching row the cursor returns first.
     */
    private static final String CITY_TABLE = "create table " + TABLE_NAME + "( " +
            COLUMN_ID + " text, " +
            COLUMN_CITY_NAME + " text );";

    private static final String SELECTED_CITY_CREATE = "create table " + TABLE_NAME_SELECTED_CITY + "( " +
            COLUMN_ID_SELECTED_CITY + " text, " +
            COLUMN_CITY_NAME_SELECTED_CITY + " text );";

    /**
     * Nothing limits this table to one row per city id; updateCityAQI and deleteCityAQI act on
     * every row with the id. Columns are read back by name, so their order here does not matter.
     */
    private static final String CITY_AQ_TABLE = "create table " + TABLE_NAME_CITY_AQ + "( " +
            COLUMN_ID_CITY_AQ + " text, " +
            COLUMN_AQI + " text, " +
            COLUMN_PM25 + " text, " +
            COLUMN_PM10 + " text, " +
            COLUMN_O3 + " text, " +
            COLUMN_CO + " text, " +
            COLUMN_SO2 + " text, " +
            COLUMN_NO2 + " text, " +
            COLUMN_TIME_AQ + " text, " +
            COLUMN_DISTANCE + " text, " +
            COLUMN_NEARBY_CITY + " text, " +
            COLUMN_BC + " text, " +
            COLUMN_SUGGESTION_BTN + " text, " +
            COLUMN_SUGGESTION_TEXT + " text, " +
            COLUMN_SUGGESTION_COLOR + " text );";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so later edits to these statements
        // reach installed databases only through onUpgrade after DB_VERSION is raised.
        db.execSQL(CITY_TABLE);
        db.execSQL(SELECTED_CITY_CREATE);
        db.execSQL(CITY_AQ_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No table references another, so the drop order does not matter; every stored city,
        // selection and reading is lost whatever oldVersion was.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SELECTED_CITY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CITY_AQ);
        onCreate(sqLiteDatabase);
    }

    // Drops the city table and creates it again empty
    public void deleteAndCreateCityTable() {
        // Only the city table is reset; the selected-city and reading tables keep rows that may
        // refer to ids no longer in it.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(CITY_TABLE);
    }

    public boolean insertCity(String name, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CITY_NAME, name);
        contentValues.put(COLUMN_ID, id);
        // insert returns the new row id or -1, but that value is dropped and the method returns
        // true either way.
        db.insert(TABLE_NAME, null, contentValues);
        return true;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries runs a count query, so this counts duplicate ids as separate rows and
        // gives 0 for an empty table.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        return numRows;
    }

    public boolean updateCity(String id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // put the values in content field
        contentValues.put(COLUMN_CITY_NAME, name);

        // Renames every row whose id equals id; an unknown id changes nothing and the method still
        // returns true.
        db.update(TABLE_NAME, contentValues, COLUMN_ID + " = ? ", new String[]{id});
        return true;
    }

    public Integer deleteCity(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed, which is more than 1 when the id was inserted twice
        // and 0 when it is absent.
        return db.delete(TABLE_NAME, COLUMN_ID + " = ? ", new String[]{id});
    }

    public City getCity(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_ID + "= ?", new String[]{id});
        // moveToFirst is false when no row matches, which leads to the null return; with duplicate
        // ids only the first row found is used.
        if (res.moveToFirst()) {
            City city = new City();
            city.setId(res.getString(res.getColumnIndex(COLUMN_ID)));
            city.setName(res.getString(res.getColumnIndex(COLUMN_CITY_NAME)));
            res.close();
            return city;
        }
        res.close();
        return null;
    }

    public City getCityByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Lower-casing both the column in SQL and the argument in Java makes the match ignore
        // case, e.g. "paris", "Paris" and "PARIS" all find a row stored as "Paris". SQLite's
        // built-in lower() changes ASCII letters only.
        String query = "select * from " + TABLE_NAME + " where lower(" + COLUMN_CITY_NAME + ") = ?";
        Log.d(TAG, "getCityByName: " + query);
        Cursor res = db.rawQuery(query, new String[]{name.toLowerCase()});
        if (res.moveToFirst()) {
            City city = new City();
            city.setId(res.getString(res.getColumnIndex(COLUMN_ID)));
            city.setName(res.getString(res.getColumnIndex(COLUMN_CITY_NAME)));
            res.close();
            return city;
        }
        res.close();
        return null;
    }

    public ArrayList<City> getAllCities() {
        ArrayList<City> array_list = new ArrayList<City>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            City city = new City();
            city.setId(res.getString(res.getColumnIndex(COLUMN_ID)));
            city.setName(res.getString(res.getColumnIndex(COLUMN_CITY_NAME)));

            array_list.add(city);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    /**
     * Same shape as insertCity but on the selected-city table; selecting a city that is already
     * selected adds a second row.
     */
    public boolean insertSelectedCity(String name, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CITY_NAME_SELECTED_CITY, name);
        contentValues.put(COLUMN_ID_SELECTED_CITY, id);
        db.insert(TABLE_NAME_SELECTED_CITY, null, contentValues);
        return true;
    }

    public boolean updateSelectedCity(String id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // put the values in content field
        contentValues.put(COLUMN_CITY_NAME_SELECTED_CITY, name);
        db.update(TABLE_NAME_SELECTED_CITY, contentValues, COLUMN_ID_SELECTED_CITY + " = ? ", new String[]{id});
        return true;
    }

    public Integer deleteSelectedCity(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_SELECTED_CITY, COLUMN_ID_SELECTED_CITY + " = ? ", new String[]{id});
    }


    public ArrayList<City> getAllSelectedCities() {
        ArrayList<City> array_list = new ArrayList<City>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The query has no ORDER BY, so rows come back in SQLite's storage order.
        Cursor res = db.rawQuery("select * from " + TABLE_NAME_SELECTED_CITY, null);
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            City city = new City();
            city.setId(res.getString(res.getColumnIndex(COLUMN_ID_SELECTED_CITY)));
            city.setName(res.getString(res.getColumnIndex(COLUMN_CITY_NAME_SELECTED_CITY)));

            array_list.add(city);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    public boolean insertAQI(CityAQIData cityAQIData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_ID_CITY_AQ, cityAQIData.getCity_id());
        contentValues.put(COLUMN_AQI, cityAQIData.getAqi());
        // Each pollutant string keeps at most its first six characters, e.g. "12.34567" is stored
        // as "12.345" while "9.5" is stored unchanged. A null pollutant value throws
        // NullPointerException here, before anything is written.
        contentValues.put(COLUMN_PM25, (cityAQIData.getPm25().length() > 6) ? cityAQIData.getPm25().substring(0, 6) : cityAQIData.getPm25());
        contentValues.put(COLUMN_PM10, (cityAQIData.getPm10().length() > 6) ? cityAQIData.getPm10().substring(0, 6) : cityAQIData.getPm10());
        contentValues.put(COLUMN_O3, (cityAQIData.getO3().length() > 6) ? cityAQIData.getO3().substring(0, 6) : cityAQIData.getO3());
        contentValues.put(COLUMN_NO2, (cityAQIData.getNo2().length() > 6) ? cityAQIData.getNo2().substring(0, 6) : cityAQIData.getNo2());
        contentValues.put(COLUMN_SO2, (cityAQIData.getSo2().length() > 6) ? cityAQIData.getSo2().substring(0, 6) : cityAQIData.getSo2());
        contentValues.put(COLUMN_BC, (cityAQIData.getBc().length() > 6) ? cityAQIData.getBc().substring(0, 6) : cityAQIData.getBc());
        contentValues.put(COLUMN_CO, (cityAQIData.getCo().length() > 6) ? cityAQIData.getCo().substring(0, 6) : cityAQIData.getCo());
        contentValues.put(COLUMN_NEARBY_CITY, cityAQIData.getNearByCity());
        contentValues.put(COLUMN_DISTANCE, cityAQIData.getDistance());
        // The reading time is the current epoch milliseconds as a decimal string, taken when the
        // row is written rather than from the data.
        contentValues.put(COLUMN_TIME_AQ, Long.toString(System.currentTimeMillis()));
        // Only the first suggestion is kept. If the list is null or empty, or its color code is
        // null, an exception is thrown before any suggestion column is filled; the stack trace is
        // printed and the row is still inserted with those three columns NULL.
        try {

            String colorCode = cityAQIData.getSuggestionses().get(0).getColor_code();
            // Only the '#' is removed, so "#00AA55" is stored as "00AA55".
            colorCode = colorCode.replace("#", "");

            contentValues.put(COLUMN_SUGGESTION_BTN, cityAQIData.getSuggestionses().get(0).getPhi());
            contentValues.put(COLUMN_SUGGESTION_TEXT, cityAQIData.getSuggestionses().get(0).getActivity());
            contentValues.put(COLUMN_SUGGESTION_COLOR, colorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always adds a new row, even when the city id already has a reading.
        db.insert(TABLE_NAME_CITY_AQ, null, contentValues);

        return true;
    }

    public boolean updateCityAQI(String id, CityAQIData cityAQIData) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id column is also set from cityAQIData, so if its city id differs from the id
        // argument, the matched rows take the new id.
        ContentValues contentValues = new ContentValues();
        // put the values in content field

        contentValues.put(COLUMN_ID_CITY_AQ, cityAQIData.getCity_id());
        contentValues.put(COLUMN_AQI, cityAQIData.getAqi());
        // Here pollutant strings keep at most five characters instead of six, e.g. "12.34567"
        // becomes "12.34".
        contentValues.put(COLUMN_PM25, (cityAQIData.getPm25().length() > 5) ? cityAQIData.getPm25().substring(0, 5) : cityAQIData.getPm25());
        contentValues.put(COLUMN_PM10, (cityAQIData.getPm10().length() > 5) ? cityAQIData.getPm10().substring(0, 5) : cityAQIData.getPm10());
        contentValues.put(COLUMN_O3, (cityAQIData.getO3().length() > 5) ? cityAQIData.getO3().substring(0, 5) : cityAQIData.getO3());
        contentValues.put(COLUMN_NO2, (cityAQIData.getNo2().length() > 5) ? cityAQIData.getNo2().substring(0, 5) : cityAQIData.getNo2());
        contentValues.put(COLUMN_SO2, (cityAQIData.getSo2().length() > 5) ? cityAQIData.getSo2().substring(0, 5) : cityAQIData.getSo2());
        contentValues.put(COLUMN_BC, (cityAQIData.getBc().length() > 5) ? cityAQIData.getBc().substring(0, 5) : cityAQIData.getBc());
        contentValues.put(COLUMN_CO, (cityAQIData.getCo().length() > 5) ? cityAQIData.getCo().substring(0, 5) : cityAQIData.getCo());
        contentValues.put(COLUMN_NEARBY_CITY, cityAQIData.getNearByCity());
        contentValues.put(COLUMN_DISTANCE, cityAQIData.getDistance());
        contentValues.put(COLUMN_TIME_AQ, Long.toString(System.currentTimeMillis()));
        try {

            String colorCode = cityAQIData.getSuggestionses().get(0).getColor_code();

            // A null color code is stored as "0" and the other two suggestion columns are still
            // written; a null or empty list still throws and is only logged.
            if (colorCode == null) {
                colorCode = "0";
            } else {
                colorCode = colorCode.replace("#", "");
            }

            contentValues.put(COLUMN_SUGGESTION_BTN, cityAQIData.getSuggestionses().get(0).getPhi());
            contentValues.put(COLUMN_SUGGESTION_TEXT, cityAQIData.getSuggestionses().get(0).getActivity());
            contentValues.put(COLUMN_SUGGESTION_COLOR, colorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Columns absent from contentValues keep their old values, so when the try block fails the
        // previous suggestion values stay in the row. Every row with the id gets the same values,
        // and no row is created when none matches.
        db.update(TABLE_NAME_CITY_AQ, contentValues, COLUMN_ID_CITY_AQ + " = ? ", new String[]{id});
        return true;
    }

    public Integer deleteCityAQI(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_CITY_AQ, COLUMN_ID_CITY_AQ + " = ? ", new String[]{id});
    }

    public CityAQIData getCityAqi(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME_CITY_AQ + " where " + COLUMN_ID_CITY_AQ + "= ?", new String[]{id});
        // Only the first matching row is read; null is returned when the city has no stored
        // reading.
        if (res.moveToFirst()) {
            CityAQIData cityAQIData = new CityAQIData();
            cityAQIData.setCity_id(res.getString(res.getColumnIndex(COLUMN_ID_CITY_AQ)));
            cityAQIData.setAqi(res.getString(res.getColumnIndex(COLUMN_AQI)));
            cityAQIData.setPm25(res.getString(res.getColumnIndex(COLUMN_PM25)));
            cityAQIData.setPm10(res.getString(res.getColumnIndex(COLUMN_PM10)));
            cityAQIData.setO3(res.getString(res.getColumnIndex(COLUMN_O3)));
            cityAQIData.setCo(res.getString(res.getColumnIndex(COLUMN_CO)));
            cityAQIData.setSo2(res.getString(res.getColumnIndex(COLUMN_SO2)));
            cityAQIData.setNo2(res.getString(res.getColumnIndex(COLUMN_NO2)));
            cityAQIData.setBc(res.getString(res.getColumnIndex(COLUMN_BC)));

            cityAQIData.setNearByCity(res.getString(res.getColumnIndex(COLUMN_NEARBY_CITY)));
            cityAQIData.setDistance(res.getString(res.getColumnIndex(COLUMN_DISTANCE)));
            // Time comes back as the stored epoch-milliseconds string; callers that need a number
            // must parse it.
            cityAQIData.setTime(res.getString(res.getColumnIndex(COLUMN_TIME_AQ)));

            // Always builds a one-element suggestion list, even when the row's suggestion columns
            // are NULL, in which case the Suggestions object is given null values. The color code
            // comes back without its '#', or as "0".
            try {
                Suggestions suggestions = new Suggestions();
                suggestions.setActivity(res.getString(res.getColumnIndex(COLUMN_SUGGESTION_TEXT)));
                suggestions.setColor_code(res.getString(res.getColumnIndex(COLUMN_SUGGESTION_COLOR)));
                suggestions.setPhi(res.getString(res.getColumnIndex(COLUMN_SUGGESTION_BTN)));
                ArrayList<Suggestions> suggestionsArrayList = new ArrayList<>();
                suggestionsArrayList.add(suggestions);
                cityAQIData.setSuggestionses(suggestionsArrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            res.close();
            return cityAQIData;
        }
        res.close();
        return null;
    }


    public ArrayList<CityAQIData> getAllCitiesAQI() {
        ArrayList<CityAQIData> array_list = new ArrayList<CityAQIData>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_NAME_CITY_AQ, null);
        // Same row mapping as getCityAqi, applied to every row; an empty table gives an empty
        // list, and duplicate ids appear as separate entries.
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            CityAQIData cityAQIData = new CityAQIData();
            cityAQIData.setCity_id(res.getString(res.getColumnIndex(COLUMN_ID_CITY_AQ)));
            cityAQIData.setAqi(res.getString(res.getColumnIndex(COLUMN_AQI)));
            cityAQIData.setPm25(res.getString(res.getColumnIndex(COLUMN_PM25)));
            cityAQIData.setPm10(res.getString(res.getColumnIndex(COLUMN_PM10)));
            cityAQIData.setO3(res.getString(res.getColumnIndex(COLUMN_O3)));
            cityAQIData.setCo(res.getString(res.getColumnIndex(COLUMN_CO)));
            cityAQIData.setSo2(res.getString(res.getColumnIndex(COLUMN_SO2)));
            cityAQIData.setNo2(res.getString(res.getColumnIndex(COLUMN_NO2)));
            cityAQIData.setBc(res.getString(res.getColumnIndex(COLUMN_BC)));

            cityAQIData.setNearByCity(res.getString(res.getColumnIndex(COLUMN_NEARBY_CITY)));
            cityAQIData.setDistance(res.getString(res.getColumnIndex(COLUMN_DISTANCE)));
            cityAQIData.setTime(res.getString(res.getColumnIndex(COLUMN_TIME_AQ)));

            try {
                Suggestions suggestions = new Suggestions();
                suggestions.setActivity(res.getString(res.getColumnIndex(COLUMN_SUGGESTION_TEXT)));
                suggestions.setColor_code(res.getString(res.getColumnIndex(COLUMN_SUGGESTION_COLOR)));
                suggestions.setPhi(res.getString(res.getColumnIndex(COLUMN_SUGGESTION_BTN)));
                ArrayList<Suggestions> suggestionsArrayList = new ArrayList<>();
                suggestionsArrayList.add(suggestions);
                cityAQIData.setSuggestionses(suggestionsArrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            array_list.add(cityAQIData);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

}
