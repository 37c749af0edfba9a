/*
 * Lets the user see their selected cities and add another one. The add button opens
 * AddCityActivity for a result. A returned city id starts a chain of two requests. The first
 * fetches AQI for that city. The second registers this device's full comma-joined list of city ids
 * with the server. Only after the server accepts the list are the city and its AQI written to the
 * local database. onResume reloads the selected cities from the database and rebuilds the list
 * adapter, both on return to the screen and after a successful add.
 */
package com.ralmedex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.adapters.SettingRecyclerCityAdapter;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.AQIResponse;
import com.ralmedex.models.ApiBaseRequest;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.models.ReqCityUpdate;
import com.ralmedex.models.ResponseCityUpdate;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DialogUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Intent extra key, set to true when AddCityActivity is opened from this screen.
     */
    public static final String SETTINGS = "settings";
    /**
     * Extra key under which AddCityActivity returns the picked city id; onActivityResult reads it
     * as a String.
     */
    public static final String RESULT_CITY_ID = "resultCityId";
    /**
     * Request code used to match the add-city result in onActivityResult.
     */
    public static final int REQUEST_CITY_SETTINGS = 123;
    RecyclerView citiesRecycler;
    SettingRecyclerCityAdapter settingRecyclerCityAdapter;
    DbHelper dbHelper;
    /**
     * Selected cities as onResume last loaded them. getJointCityIds appends their ids after the
     * new city's id, so the list sent to the server is only as current as the last resume.
     */
    ArrayList<City> selectedCities = new ArrayList<>();
    ConnectionDetector connectionDetector;
    private Button mAddCityButton;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_settings);
        initialize();
        setTitle("Settings");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        }
        dbHelper = new DbHelper(getApplicationContext());
        sessionManager = new SessionManager(getApplicationContext());
        connectionDetector = new ConnectionDetector(this);

        mAddCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SettingsActivity.this, AddCityActivity.class);
                i.putExtra(SETTINGS, true);
                startActivityForResult(i, REQUEST_CITY_SETTINGS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CITY_SETTINGS && resultCode == RESULT_OK) {
            if (intent != null) {
                if (intent.hasExtra(RESULT_CITY_ID)) {
                    String cityId = intent.getStringExtra(RESULT_CITY_ID);
                    getCityAQIData(cityId);
                }
            }
        } else {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Local AQI record for the session's own city, reloaded on each onResume.
     */
    CityAQIData cityAQIData;

    private void initialize() {
        citiesRecycler = findViewById(R.id.setting_recycler_cities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        citiesRecycler.setLayoutManager(layoutManager);
        mAddCityButton = findViewById(R.id.btn_add_city);
    }

    /**
     * First of the two chained requests. It fetches AQI for the chosen city and, when the server
     * returns at least one city entry, passes the first entry to updateSelectedCity with the
     * joined id list. The progress dialog opened here stays up into that second call, and each
     * error branch that stops here closes it. Without a connection only a toast is shown, and no
     * dialog is opened.
     */
    private void getCityAQIData(String city_id) {
        if (connectionDetector.isInternetAvailable()) {
            DialogUtils.displayProgress(this, "Loading..");
            APICommon.getInstance().create(ApiInterface.class).getAQIData(city_id).enqueue(new Callback<ApiBaseResponse<AQIResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<AQIResponse>> call, Response<ApiBaseResponse<AQIResponse>> response) {
                    if (response.isSuccessful()) {
                        // The ack field is compared as the literal strings "true" and "false", not
                        // as a boolean.
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            AQIResponse aqiResponse = response.body().getData();
                            if (aqiResponse.getCity_data().size() > 0) {
                                // Only the first entry is used. Its own city id, not the id that
                                // was requested, is the one looked up locally and joined.
                                CityAQIData aqiData = aqiResponse.getCity_data().get(0);
                                String cityId = aqiData.getCity_id();
                                String cityIdSend = getJointCityIds(cityId);
                                updateSelectedCity(dbHelper.getCity(cityId), cityIdSend, aqiData);
                            } else {
                                DialogUtils.stopProgressDisplay();
                                Toast.makeText(getApplicationContext(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            DialogUtils.stopProgressDisplay();
                            Toast.makeText(getApplicationContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        DialogUtils.stopProgressDisplay();
                        Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<AQIResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the full id list for this device to the server. Only when the server acknowledges it
     * does this store the new city and its AQI locally, so the local list never gains a city the
     * server rejected.
     */
    private void updateSelectedCity(final City city, final String cityIds, final CityAQIData cityaqidata) {
        if (connectionDetector.isInternetAvailable()) {
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            // The device's ANDROID_ID is what identifies this device to the server.
            String android_id = Settings.Secure.getString(AQI.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiBaseRequest<ReqCityUpdate> reqCityUpdateApiBaseRequest = new ApiBaseRequest<>();
            reqCityUpdateApiBaseRequest.setData(new ReqCityUpdate(android_id, cityIds));
            apiInterface.updateCity(reqCityUpdateApiBaseRequest)
                    .enqueue(new Callback<ApiBaseResponse<ResponseCityUpdate>>() {
                        @Override
                        public void onResponse(Call<ApiBaseResponse<ResponseCityUpdate>> call,
                                               Response<ApiBaseResponse<ResponseCityUpdate>> response) {
                            // Closes the dialog opened in getCityAQIData before any outcome is
                            // handled.
                            DialogUtils.stopProgressDisplay();
                            if (response.isSuccessful()) {
                                if (response.body() != null && response.body().getAck().equals("true")) {
                                    dbHelper.insertSelectedCity(city.getName(), city.getId());
                                    dbHelper.insertAQI(cityaqidata);
                                    // Calling onResume directly reloads the selected cities from
                                    // the database and sets a new adapter, so the added city
                                    // appears at once.
                                    onResume();
                                } else if (response.body() != null && response.body().getAck().equals("false")) {
                                    Toast.makeText(getApplicationContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiBaseResponse<ResponseCityUpdate>> call, Throwable t) {
                            DialogUtils.stopProgressDisplay();
                            t.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // The dialog that getCityAQIData opened is closed here too.
            DialogUtils.stopProgressDisplay();
            Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the new city id first, then each selected city id, separated by commas with no spaces.
     * For "7" with selected ids 3 and 5 the result is "7,3,5"; with no selected cities it is just
     * "7". Duplicates are not removed.
     */
    public String getJointCityIds(String mainCityId) {
        String jointCityIds = mainCityId;
        for (int i = 0; i < selectedCities.size(); i++) {
            jointCityIds += "," + selectedCities.get(i).getId();
        }
        return jointCityIds;
    }


    @Override
    public void onBackPressed() {
        // Back only finishes this screen, so the caller gets no result set here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so each menu event is reported as consumed, whether or not
        // it was the home button.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cityAQIData = dbHelper.getCityAqi(sessionManager.getMyCity());
        selectedCities = dbHelper.getAllSelectedCities();
        settingRecyclerCityAdapter = new SettingRecyclerCityAdapter(SettingsActivity.this, selectedCities);
        citiesRecycler.setAdapter(settingRecyclerCityAdapter);
    }
}
