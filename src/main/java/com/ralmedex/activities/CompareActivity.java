/*
 * Shows two city panels side by side so the user can compare their air quality. Each panel has a
 * spinner over the user's selected cities from the database and shows that city's stored AQI, a
 * colour-coded category and a measurement list. onCreate loads the city list, both spinner
 * adapters and the session city's record before initialize() wires the views. initialize picks
 * starting spinner positions, and the spinner listeners then send every selection through
 * setSelectedCityAQI. That method also keeps each panel's record for the share button. The fields
 * firstCitySelect and secondCitySelect are shared by both listeners so the two spinners never rest
 * on the same position.
 */
package com.ralmedex.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.R;
import com.ralmedex.adapters.AqHomeRecyclerAQIDetailsAdapter;
import com.ralmedex.adapters.CompareSpinnerCityAdapter;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DataManager;
import com.ralmedex.utils.DateUtils;
import com.ralmedex.utils.DialogUtils;

import java.util.ArrayList;

public class CompareActivity extends AppCompatActivity {

    DataManager dataManager;
    /**
     * Both stay null until a spinner listener has run setSelectedCityAQI for that panel, and the
     * share handler does nothing while either is null.
     */
    CityAQIData sp1CityAQI, sp2CityAQI;
    Spinner sp_1, sp_2;
    RecyclerView recyclerView_1, recyclerView_2;
    DbHelper dbHelper;
    private String city1, city2;
    SessionManager sessionManager;
    TextView time, date, aqValue_1, aqStatus_1, aqValue_2, aqStatus_2;
    ImageView share, refresh;
    CityAQIData currentCityAqi;
    CompareSpinnerCityAdapter compareSpinnerCityAdapter1, compareSpinnerCityAdapter2;
    AqHomeRecyclerAQIDetailsAdapter compareRecyclerAQIDetailsAdapter1, compareRecyclerAQIDetailsAdapter2;
    private ConnectionDetector connectionDetector;
    /**
     * Panel selectors passed to setSelectedCityAQI; any other value updates neither panel.
     */
    private final int SELECTED_RECYCLER_FIRST = 1;
    private final int SELECTED_RECYCLER_SECOND = 2;
    /**
     * Replaced in onCreate by the database list, and both spinner adapters get this same list, so
     * a position means the same city in either spinner.
     */
    ArrayList<City> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        }
        setTitle("Compare");
        dataManager = DataManager.newInstance();
        connectionDetector = new ConnectionDetector(CompareActivity.this);
        dbHelper = new DbHelper(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        cities = dbHelper.getAllSelectedCities();
        compareSpinnerCityAdapter1 = new CompareSpinnerCityAdapter(CompareActivity.this, cities);
        compareSpinnerCityAdapter2 = new CompareSpinnerCityAdapter(CompareActivity.this, cities);
        // Must be loaded before initialize(), which reads its time and city id with no null check.
        currentCityAqi = dbHelper.getCityAqi(sessionManager.getMyCity());
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true whatever the item, so every menu selection counts as handled here; only the
        // up button does anything.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initialize() {
        time = findViewById(R.id.compare_time_tv);
        date = findViewById(R.id.compare_date_tv);
        aqValue_1 = findViewById(R.id.compare_text_aq_value_1);
        aqStatus_1 = findViewById(R.id.compare_text_aq_status_1);
        aqValue_2 = findViewById(R.id.compare_text_aq_value_2);
        aqStatus_2 = findViewById(R.id.compare_text_aq_status_2);
        share = findViewById(R.id.compare_image_share);
        refresh = findViewById(R.id.compare_image_refresh);
        sp_1 = findViewById(R.id.compare_sp_1);
        sp_2 = findViewById(R.id.compare_sp_2);
        recyclerView_1 = findViewById(R.id.compare_rv_aq_measurements_1);
        recyclerView_2 = findViewById(R.id.compare_rv_aq_measurements_2);
        RecyclerView.LayoutManager RecyclerViewLayoutManager_1 = new LinearLayoutManager(getApplicationContext());
        recyclerView_1.setLayoutManager(RecyclerViewLayoutManager_1);
        RecyclerView.LayoutManager RecyclerViewLayoutManager_2 = new LinearLayoutManager(getApplicationContext());
        recyclerView_2.setLayoutManager(RecyclerViewLayoutManager_2);
        sp_1.setAdapter(compareSpinnerCityAdapter1);
        sp_2.setAdapter(compareSpinnerCityAdapter2);
        // The header date and time come from the session city's record, not from either compared
        // city.
        time.setText(DateUtils.getTime(currentCityAqi.getTime()));
        date.setText(DateUtils.getDay(currentCityAqi.getTime()) + ", " + DateUtils.getDateWithoutYear
                (currentCityAqi.getTime()));
        // Both lists start with the session city's data and are replaced once each spinner's
        // listener calls setSelectedCityAQI.
        compareRecyclerAQIDetailsAdapter1 = new AqHomeRecyclerAQIDetailsAdapter(CompareActivity.this,
                currentCityAqi);
        recyclerView_1.setAdapter(compareRecyclerAQIDetailsAdapter1);
        compareRecyclerAQIDetailsAdapter2 = new AqHomeRecyclerAQIDetailsAdapter(CompareActivity.this,
                currentCityAqi);
        recyclerView_2.setAdapter(compareRecyclerAQIDetailsAdapter2);
        // Preselect the user's city and a neighbouring one for comparison
        int length = cities.size();
        // Worked examples with 3 cities: if the session city is at index 2 (the last), first
        // becomes 2 and second 1; at index 0, first becomes 0 and second 1. With no match the
        // defaults 0 and 1 stay. With one city that matches, second becomes -1.
        for (int i = 0; i < length; i++) {
            try {
                if (cities.get(i).getId().equals(currentCityAqi.getCity_id())) {
                    firstCitySelect = i;
                    if (i == length - 1) {
                        secondCitySelect = i - 1;
                    } else {
                        secondCitySelect = i + 1;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The listeners attached below are what fill both panels when the spinners report these
        // selections.
        sp_1.setSelection(firstCitySelect);
        sp_2.setSelection(secondCitySelect);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Refreshed.", Toast.LENGTH_SHORT).show();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp1CityAQI != null && sp2CityAQI != null) {
                    // The names go into fields because shareWithoutLink reads city1 and city2, so
                    // they must be set before it runs.
                    city1 = dbHelper.getCity(sp1CityAQI.getCity_id()).getName();
                    city2 = dbHelper.getCity(sp2CityAQI.getCity_id()).getName();

                    // An AQI of "-1" is written as NA. With a store URL the message ends with a
                    // download line; without one, shareWithoutLink() shares it without that line.
                    if (dataManager.getPlayStoreUrl() != null)
                        DialogUtils.shareValue(CompareActivity.this, "Hi, This amazing app called VAYU just told " +
                                "me that the air quality index of " + city1 + " is " + (sp1CityAQI.getAqi().equals
                                ("-1") ? "NA" : sp1CityAQI.getAqi()) + " and " + city2 + " is " + (
                                !sp2CityAQI.getAqi().equals("-1") ? sp2CityAQI.getAqi() : "NA") + ".\nDownload VAYU" +
                                " from " + dataManager.getPlayStoreUrl());
                    else
                        shareWithoutLink();

                }
            }
        });
        sp_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Keeps the spinners apart. Example: first=0 and second=1; picking 1 in sp_1 shows
                // the dialog, puts sp_1 back on 0 and reloads the panel with the city at 0.
                if (position == secondCitySelect) {
                    new AlertDialog.Builder(CompareActivity.this)
                            .setMessage("Same city data can not compare, please select another city to compare.")
                            .setCancelable(true)
                            .show();
                    sp_1.setSelection(firstCitySelect);
                    City city = (City) parent.getItemAtPosition(firstCitySelect);
                    setSelectedCityAQI(SELECTED_RECYCLER_FIRST, city);
                } else {
                    // Saving the new position lets sp_2's listener reject it from then on.
                    firstCitySelect = position;
                    City city = (City) parent.getItemAtPosition(position);
                    setSelectedCityAQI(SELECTED_RECYCLER_FIRST, city);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Mirror of sp_1's check: a position already held by sp_1 is refused and sp_2
                // returns to its previous city.
                if (position == firstCitySelect) {
                    new AlertDialog.Builder(CompareActivity.this)
                            .setMessage("Same city data can not compare, please select another city to compare.")
                            .setCancelable(true)
                            .show();
                    sp_2.setSelection(secondCitySelect);
                    City city = (City) parent.getItemAtPosition(secondCitySelect);
                    setSelectedCityAQI(SELECTED_RECYCLER_SECOND, city);
                } else {
                    secondCitySelect = position;
                    City city = (City) parent.getItemAtPosition(position);
                    setSelectedCityAQI(SELECTED_RECYCLER_SECOND, city);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Defaults used when the session city is not in the list; read by initialize and both
     * listeners.
     */
    int firstCitySelect = 0;
    int secondCitySelect = 1;


    /**
     * Loads the stored AQI for the city into the given panel and keeps the record for sharing. A
     * missing, empty or unparsable AQI leaves the value at -1, so like any negative value it shows
     * as NA with no status.
     */
    private void setSelectedCityAQI(int index, City city) {
        CityAQIData cityAQIData = dbHelper.getCityAqi(city.getId());
        int value = -1;
        try {
            String aqiValue = cityAQIData.getAqi();
            if (!aqiValue.equals("")) {
                // Example: "154" gives 154, while "12.5" throws NumberFormatException, which is
                // caught, so the value stays -1.
                value = Integer.valueOf(aqiValue);
            }
        } catch (Exception ex) {
            Log.e("Number format", ex.getMessage());
        }
        if (index == SELECTED_RECYCLER_FIRST) {
            if (value < 0) {
                aqValue_1.setText("NA");
            } else {
                aqValue_1.setText(value + "");
            }
            setTextColor(aqValue_1, aqStatus_1, value);
            compareRecyclerAQIDetailsAdapter1.updateRecycler(cityAQIData);
            // Kept so the share message uses the same record this panel shows.
            sp1CityAQI = cityAQIData;
        } else if (index == SELECTED_RECYCLER_SECOND) {
            if (value < 0) {
                aqValue_2.setText("NA");
            } else {
                aqValue_2.setText(value + "");
            }
            setTextColor(aqValue_2, aqStatus_2, value);
            compareRecyclerAQIDetailsAdapter2.updateRecycler(cityAQIData);
            sp2CityAQI = cityAQIData;
        }


    }

    /**
     * Sets the category text and number colour from inclusive upper bounds of 50, 100, 200, 300
     * and 400, and anything above 400 is severe. Examples: 50 is good, 51 is satisfactory, 150 is
     * moderate, 401 is severe. A negative value clears the status text and shows the number in
     * white.
     */
    private void setTextColor(TextView textValue, TextView textStatus, int value) {
        if (value < 0) {
            textStatus.setText("");
            textValue.setTextColor(getResources().getColor(R.color.white));
        } else if (value >= 0 && value <= 50) {
            textStatus.setText(getResources().getString(R.string.text_good_air));
            textValue.setTextColor(getResources().getColor(R.color.good));
        } else if (value > 50 && value <= 100) {
            textStatus.setText(getResources().getString(R.string.text_satisfactory_air));
            textValue.setTextColor(getResources().getColor(R.color.satisfactory));
        } else if (value > 100 && value <= 200) {
            textStatus.setText(getResources().getString(R.string.text_moderate_air));
            textValue.setTextColor(getResources().getColor(R.color.moderate));
        } else if (value > 200 && value <= 300) {
            textStatus.setText(getResources().getString(R.string.text_poor_air));
            textValue.setTextColor(getResources().getColor(R.color.poor));
        } else if (value > 300 && value <= 400) {
            textStatus.setText(getResources().getString(R.string.text_very_poor_air));
            textValue.setTextColor(getResources().getColor(R.color.very_poor));
        } else {
            textStatus.setText(getResources().getString(R.string.text_severe_air));
            textValue.setTextColor(getResources().getColor(R.color.severe));
        }
    }


    // Shares the comparison without a download link when no store URL is known
    private void shareWithoutLink() {
        // Only the exact string "-1" becomes NA in this text, so other values the panel shows as
        // NA, such as an empty AQI, go into the message as they are.
        DialogUtils.shareValue(CompareActivity.this, "Hi, This amazing app called VAYU just told me that the air " +
                "quality index of " + city1 + " is " + (sp1CityAQI.getAqi().equals("-1") ? "NA" : sp1CityAQI.getAqi
                ()) + " and " + city2 + " is " + (!sp2CityAQI.getAqi().equals("-1") ? sp2CityAQI.getAqi() : "NA") +
                ".");
    }
}
