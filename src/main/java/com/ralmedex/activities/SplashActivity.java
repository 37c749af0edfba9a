/*
 * Shows the splash screen and decides which screen comes next. When the local city table is empty,
 * it first loads the city list from the server, then the cities this device has saved, stores
 * both, and routes. Otherwise it routes after a fixed delay. Routing leads to MainActivity only
 * when a city is selected and the second-time flag is set; in all other cases it leads to
 * HowToUseActivity. Separately, it fetches pollutant records, groups them by city and posts the
 * grouped list back to the server, and this never affects routing.
 */
package com.ralmedex.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.AqiDataResponse;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.models.CityAqi;
import com.ralmedex.models.CityResponse;
import com.ralmedex.models.PollutantData;
import com.ralmedex.models.Record;
import com.ralmedex.models.UserSelectedCityResponse;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before routing when cities are already stored, here 3500 ms, so about
     * three and a half seconds.
     */
    private static int SPLASH_TIME_OUT = 3500;
    private TextView titleQuote;
    SessionManager session;
    DbHelper dbHelper;
    ConnectionDetector connectionDetector;
    /**
     * Device ANDROID_ID, sent to fetch the cities saved for this device.
     */
    String device_id;
    /**
     * Filled by updateCityWiseAqi and posted whole by postAqiToServer. Entries are only appended,
     * never cleared.
     */
    List<CityAqi> cityAqis = new ArrayList<>();
    // Holds the delayed routing, which is dropped if the user leaves first.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        session = new SessionManager(this);

        dbHelper = new DbHelper(getApplicationContext());
        connectionDetector = new ConnectionDetector(getApplicationContext());
        device_id = Settings.Secure.getString(AQI.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d("Size", dbHelper.getAllCities().size() + "");

        // The size of the city table picks the path. An empty table counts as a first run: data is
        // fetched from the server, and routing happens only when that fetch chain ends. Otherwise
        // routing runs after SPLASH_TIME_OUT. Both paths then style the title and start getAqi.
        if (dbHelper.getAllCities().size() <= 0)
            getCitiesFromApi();
        else
            handler.postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {
                    // Uses the same routing rule as the end of getSelectedCitiesFromApi. A
                    // selected city plus the second-time flag goes to MainActivity. A selected
                    // city without the flag goes to HowToUseActivity. No selected city goes to
                    // HowToUseActivity with the extra set to false. Each branch finishes the
                    // splash so back does not return to it.
                    if (session.isCitySelected()) {
                        if (!session.getIsSecondTime()) {
                            Intent intent = new Intent(SplashActivity.this, HowToUseActivity.class);
                            intent.putExtra("IS_CITY_SELECTED", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("IS_CITY_SELECTED", true);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        Intent i = new Intent(SplashActivity.this, HowToUseActivity.class);
                        i.putExtra("IS_CITY_SELECTED", false);
                        startActivity(i);
                        finish();
                    }
                }
            }, SPLASH_TIME_OUT);
        titleQuote = findViewById(R.id.text_title_quote);

        SpannableString spannableString = new SpannableString(titleQuote.getText());
        // Makes the text bold italic from index 14 to its end. setSpan throws if the layout text
        // is shorter than 14 characters.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 14, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleQuote.setText(spannableString);
        // Runs on both paths and is independent of routing.
        getAqi();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending routing runnable, so no next screen is started after the splash is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * First step of the first-run chain. It fetches the city list with the argument "0", stores
     * each city, saves the response's version, and then moves on to getSelectedCitiesFromApi. Each
     * failure shows a message and finishes without routing.
     */
    private void getCitiesFromApi() {
        if (connectionDetector.isInternetAvailable()) {
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            apiInterface.getCities("0").enqueue(new Callback<ApiBaseResponse<CityResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<CityResponse>> call, Response<ApiBaseResponse<CityResponse>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            CityResponse cityResponse = response.body().getData();

                            // The version from the response is stored once the cities are
                            // inserted. A failed insert stops here, without routing.
                            try {
                                setDatabase(cityResponse.getCities());
                                session.setCityUpdateVersion(cityResponse.getVersion());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, e.getMessage());
                                finish();
                                return;
                            }
                            getSelectedCitiesFromApi();
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(SplashActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(SplashActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<CityResponse>> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(SplashActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Second step of the first-run chain, asking the server for the cities saved for device_id. A
     * "true" ack with a non-empty id string fills the session and the selected-city table before
     * routing. A null or empty list routes with whatever the session already holds. A "false" ack
     * goes to HowToUseActivity as if no city were selected.
     */
    private void getSelectedCitiesFromApi() {
        if (connectionDetector.isInternetAvailable()) {
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            apiInterface.getUserSelectedCities(device_id).enqueue(new Callback<ApiBaseResponse<UserSelectedCityResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<UserSelectedCityResponse>> call, Response<ApiBaseResponse<UserSelectedCityResponse>> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            UserSelectedCityResponse cityResponse = response.body().getData();
                            if (cityResponse != null) {
                                try {
                                    if (cityResponse.getCities() != null && !cityResponse.getCities().isEmpty())
                                        setSelectedCityDatabase(cityResponse.getNotification_Status(), cityResponse.getCities());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, e.getMessage());
                                    finish();
                                    return;
                                }
                            }
                            if (session.isCitySelected()) {
                                if (!session.getIsSecondTime()) {
                                    Intent intent = new Intent(SplashActivity.this, HowToUseActivity.class);
                                    intent.putExtra("IS_CITY_SELECTED", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    intent.putExtra("IS_CITY_SELECTED", true);
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                Intent i = new Intent(SplashActivity.this, HowToUseActivity.class);
                                i.putExtra("IS_CITY_SELECTED", false);
                                startActivity(i);
                                finish();
                            }
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Intent i = new Intent(SplashActivity.this, HowToUseActivity.class);
                            i.putExtra("IS_CITY_SELECTED", false);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Toast.makeText(SplashActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<UserSelectedCityResponse>> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(SplashActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Inserts the cities one by one, in the order the server response lists them.
     */
    private void setDatabase(ArrayList<City> cityArrayList) {
        for (City city : cityArrayList) {
            dbHelper.insertCity(city.getName(), city.getId());
        }
    }


    /**
     * Parses the comma-separated id string. For "4,9", the session city becomes "4" and the
     * city-selected flag is set. Notifications are on only when status is exactly "1". Both ids
     * get a selected-city row plus an AQI row holding just the city id. Each id is looked up in
     * the city table, which the chain fills first. Any exception thrown here is caught by the
     * caller, which then finishes.
     */
    private void setSelectedCityDatabase(String status, String selectedCityResponse) {
        String[] cityIds = selectedCityResponse.split(",");
        session.setMyCity(cityIds[0]);
        session.setIsCitySelected(true);
        session.setNotificationStatus(status.equals("1"));
        for (int i = 0; i < cityIds.length; i++) {
            City city = dbHelper.getCity(cityIds[i]);
            dbHelper.insertSelectedCity(city.getName(), city.getId());
            CityAQIData aqiData = new CityAQIData();
            aqiData.setCity_id(city.getId());
            dbHelper.insertAQI(aqiData);
        }
    }

    private void getAqi() {
        // Requests pollutant records with the arguments 0 and "all". Success hands the records to
        // updateCityWiseAqi. A failure only shows a message or writes a log line, so routing is
        // unaffected.
        Call<AqiDataResponse> call = APICommon.getInstance().create(ApiInterface.class).getAqi(0, "all");
        call.enqueue(new Callback<AqiDataResponse>() {
            @Override
            public void onResponse(Call<AqiDataResponse> call, Response<AqiDataResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    updateCityWiseAqi(response.body().getRecords());
                } else if (response.body() != null && !response.isSuccessful()) {
                    Toast.makeText(SplashActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SplashActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AqiDataResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });
    }

    /**
     * Groups records into one CityAqi for each run of consecutive records with the same city name,
     * so the records must arrive grouped by city. A city split across two runs yields two entries.
     * For records A/PM2.5, A/NO2, B/PM10 the result is two entries: A with pm25 and no2 set, and B
     * with pm10 set.
     */
    private void updateCityWiseAqi(List<Record> records) {
        CityAqi cityAqi = new CityAqi();
        String previousCityName = "";
        for (Record record : records) {
            if (!record.getCity().equals(previousCityName)) {
                cityAqi = new CityAqi();
                cityAqi.setCity(record.getCity());
                // lastUpdate is taken from the first record of each run.
                cityAqi.setLastUpdate(record.getLastUpdate());
                previousCityName = record.getCity();
                cityAqis.add(cityAqi);
            }
            PollutantData pollutantData = new PollutantData();
            pollutantData.setMax(record.getPollutantMax());
            pollutantData.setMin(record.getPollutantMin());
            pollutantData.setAvg(record.getPollutantAvg());

            // Pollutant ids are matched case-insensitively. An id not listed here is skipped, and
            // a repeated id within the same run overwrites the earlier value.
            switch (record.getPollutantId().toLowerCase()) {
                case "pm2.5":
                    cityAqi.setPm25(pollutantData);
                    break;
                case "pm10":
                    cityAqi.setPm10(pollutantData);
                    break;
                case "no2":
                    cityAqi.setNo2(pollutantData);
                    break;
                case "nh3":
                    cityAqi.setNh3(pollutantData);
                    break;
                case "so2":
                    cityAqi.setSo2(pollutantData);
                    break;
                case "co":
                    cityAqi.setCo(pollutantData);
                    break;
                case "ozone":
                    cityAqi.setOzone(pollutantData);
                    break;
            }
        }

        // Posts once, after every record has been grouped.
        postAqiToServer();
    }

    /**
     * Sends the whole cityAqis list. Both the reply and any failure are ignored.
     */
    private void postAqiToServer() {
        APICommon.getInstance().create(ApiInterface.class).postAqiData(cityAqis).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

}
