/*
 * Lets the user pick a home city on first launch and registers it with the backend before opening
 * the main screen. onCreate loads cities from the local database into the spinner. Only when that
 * table is empty does it fetch them from the API and rewrite the table. It then tries to preselect
 * the city the device is in: it checks GPS and the coarse location permission, reads a fix through
 * GPSTracker and reverse-geocodes it in CityAsyncTask. The spinner listener and the geocoding
 * result both write the shared city field, which the locate button submits through
 * updateSelectedCity; a server success stores the choice and moves to MainActivity, while most
 * failures close the activity.
 */
package com.ralmedex.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.adapters.LandingSpinnerCityAdapter;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.ApiBaseRequest;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.models.CityResponse;
import com.ralmedex.models.ReqCityUpdate;
import com.ralmedex.models.ResponseCityUpdate;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.services.GPSTracker;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    private Button locateCityButton;
    GPSTracker tracker;
    Spinner citySpinner;
    Location location;
    DbHelper dbHelper;
    private TextView titleQuote;
    private SessionManager sessionManager;
    /**
     * Backs the spinner. It is replaced wholesale when the API returns cities, and searched by
     * name when the geocoded city is matched to a spinner position.
     */
    private ArrayList<City> cityListMain=new ArrayList<>();
    /**
     * Cities chosen earlier, read once in onCreate; the spinner listener refuses any of these by
     * id.
     */
    private List<City> selectedCityList=new ArrayList<>();
    LandingSpinnerCityAdapter cityAdapter;
    ConnectionDetector connectionDetector;
    /**
     * The city the locate button will submit. It stays null until a pick is made, and is reset to
     * null when the pick is already in selectedCityList.
     */
    City city;
    /**
     * Counts location permission results: each result adds one and a denial adds a second, so
     * after the first denial it is 2 and requestLocation stops asking and points to the app
     * settings instead.
     */
    int permissionStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // The bar is styled here and then hidden just below, so the landing screen shows no action
        // bar either way.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
            actionBar.setElevation(0);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.topbar_logo);
            actionBar.setLogo(R.drawable.topbar_logo);
            actionBar.setTitle("");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        dbHelper = new DbHelper(getApplicationContext());

        // init assigns locateCityButton and citySpinner, so it has to run before the click
        // listener and the adapter are attached below.
        init();

        connectionDetector=new ConnectionDetector(getApplicationContext());

        locateCityButton.setOnClickListener(this);

        titleQuote = findViewById(R.id.text_title_quote);

        SpannableString spannableString = new SpannableString(titleQuote.getText());
        StyleSpan b = new StyleSpan(Typeface.BOLD_ITALIC);
        // Bold italic covers index 14 to the end of the quote; for a 20-character quote that is
        // characters 14 through 19. The text must have at least 14 characters, since setSpan
        // rejects a start past the end.
        spannableString.setSpan(b, 14, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleQuote.setText(spannableString);

        // Both lists come from the local database; when the city table is empty the spinner starts
        // empty until getCitiesFromApi fills it.
        cityListMain=dbHelper.getAllCities();
        selectedCityList=dbHelper.getAllSelectedCities();
        cityAdapter=new LandingSpinnerCityAdapter(this,cityListMain);
        citySpinner.setAdapter(cityAdapter);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A Spinner also reports a selection when its adapter is first set, so the first
                // listed city becomes the pick without user action unless it was selected before.
                City city=(City)parent.getItemAtPosition(position);

                // With no earlier selections any city is accepted. Otherwise its id is looked up
                // among them, and a hit clears the pick so the locate button refuses to submit.
                if(selectedCityList.size()>0){
                    boolean existsAlready=false;
                    for (int i=0;i<selectedCityList.size();i++){
                        if(selectedCityList.get(i).getId().equals(city.getId())){
                            existsAlready=true;
                            break;
                        }
                    }
                    if(existsAlready){
                        Toast.makeText(LandingActivity.this,"This City is already selected.",Toast.LENGTH_SHORT).show();
                        LandingActivity.this.city=null;
                    }
                    else{
                        citySpinner.setSelection(position);
                        LandingActivity.this.city=city;
                    }
                }
                else{
                    LandingActivity.this.city=city;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cities are fetched from the server only when the local table is empty; otherwise the
        // stored list is used as is.
        if(cityListMain.size()<=0){
            getCitiesFromApi();
        }

        // With GPS on, the permission flow starts right away. With it off, the settings dialog is
        // shown and onActivityResult starts the flow once the user comes back.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            requestLocation();
        }else{
            showSettingsAlert();
        }

    }

    /**
     * The dialog is not cancelable, so its Settings button is the only way out; request code 789
     * must match the check in onActivityResult.
     */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Go to settings menu to enable");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,789);
            }
        });

        alertDialog.setCancelable(false);
        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        sessionManager=new SessionManager(getApplicationContext());
        locateCityButton=findViewById(R.id.button_locate_city);
        citySpinner=findViewById(R.id.city_spinner);
    }

    /**
     * Sends the stored city version to the server. On code 200 the new version is saved, the city
     * table is rewritten and the spinner gets a new adapter. Other codes only show the server
     * message, and an ack of "false" also closes the activity. Offline, the spinner is re-bound to
     * the current, possibly empty list.
     */
    private void getCitiesFromApi() {
        if(connectionDetector.isInternetAvailable()){
            DialogUtils.displayProgress(this,"Loading..");
            ApiInterface apiInterface= APICommon.getInstance().create(ApiInterface.class);
            apiInterface.getCities(sessionManager.getCityUpdateVersion()).enqueue(new Callback<ApiBaseResponse<CityResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<CityResponse>> call, Response<ApiBaseResponse<CityResponse>> response) {
                    // The progress dialog is closed first on every path; a successful response
                    // with a null body then shows nothing.
                    DialogUtils.stopProgressDisplay();
                    if(response.isSuccessful()){
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            if(response.body().getData().getCode().equals("200")){
                                CityResponse cityResponse=response.body().getData();
                                sessionManager.setCityUpdateVersion(cityResponse.getVersion());
                                // The server list replaces the in-memory list before it is
                                // written, so the spinner and the table hold the same cities.
                                cityListMain=cityResponse.getCities();
                                setDatabase(cityListMain);
                                cityAdapter=new LandingSpinnerCityAdapter(LandingActivity.this,cityListMain);
                                citySpinner.setAdapter(cityAdapter);
                            }
                            else{
                                Toast.makeText(LandingActivity.this, response.body().getData().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(LandingActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    }else{ // Error in the connection
                        Toast.makeText(LandingActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<CityResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(LandingActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            cityAdapter=new LandingSpinnerCityAdapter(LandingActivity.this,cityListMain);
            citySpinner.setAdapter(cityAdapter);
        }
    }

    /**
     * Drops and recreates the city table, then inserts each city by name and id; an empty list
     * leaves the table empty.
     */
    private void setDatabase(ArrayList<City> list) {
        dbHelper.deleteAndCreateCityTable();
        for(City city:list){
            dbHelper.insertCity(city.getName(),city.getId());
        }
    }

    /**
     * Picks one of four outcomes. Below Android M, location permission is granted at install, so
     * the fix is read directly, as it also is when the permission is already held. Otherwise
     * permissionStatus decides: at 0 the permission is requested with code 0. After a denial,
     * which raises it to 2, a dialog sends the user to the app's settings page instead of asking
     * again.
     */
    private void requestLocation(){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            tracker=new GPSTracker(LandingActivity.this);
            // A null fix is handled in getCityFromLocation, which then only shows a toast.
            location = tracker.getLocation();
            getCityFromLocation();
        }
        else if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){

            tracker=new GPSTracker(LandingActivity.this);
            location = tracker.getLocation();
            getCityFromLocation();
        }
        else if (permissionStatus == 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // A denial from an earlier visit is asked again once. Request code 0 must match the
            // check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }else {

            // At 0 no result has come back yet, so the system prompt is shown; any other value
            // means a denial was already received.
            if (permissionStatus == 0) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {

                new android.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_title))
                        .setMessage(getString(R.string.alert_location_permission_set))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Opens this app's details page in system settings, where the user
                                // can grant location by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog, leaving the choice to the spinner.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false).show();

            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_locate_city:
                // city is null when nothing was picked yet or when the last pick was a city
                // selected before.
                if(city==null){
                    Toast.makeText(this, "Please select city!!", Toast.LENGTH_LONG).show();
                    return;
                }
                updateSelectedCity(city);
                break;
        }
    }

    /**
     * Reverse geocoding runs off the main thread in CityAsyncTask; without a fix the user is told
     * so and picks from the spinner.
     */
    private void getCityFromLocation() {
        if(location!=null) {
            new CityAsyncTask(LandingActivity.this, location.getLatitude(), location.getLongitude()).execute();
        }
        else{
            Toast.makeText(LandingActivity.this, "Location not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An inner class, so onPostExecute can reach this activity's spinner, city list, database and
     * session. The varargs given to execute are not read; the coordinates come through the
     * constructor.
     */
    public class CityAsyncTask extends AsyncTask<Double, String, String> {
        Activity act;
        double latitude,longitude;
        public CityAsyncTask(Activity activity,double lat,double lon) {
            act = activity;
            latitude=lat;
            longitude=lon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.displayProgress(LandingActivity.this,"Loading...");
        }
        @Override
        protected String doInBackground(Double... params) {
            String cityName = "";
            // Geocoder uses the device's default locale, and the locality it returns is later
            // matched against stored city names.
            Geocoder geocoder = new Geocoder(act, Locale.getDefault());
            try {
                // Only the first result is requested; its locality can be null, which
                // onPostExecute treats like an empty name.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Log.e("Addresses","-->"+addresses);

                if (addresses != null && addresses.size() > 0) {
                    cityName = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cityName;
        }
        @Override
        protected void onPostExecute(String cityName) {
            DialogUtils.stopProgressDisplay();
            // The name is resolved to a stored City, then its spinner index is found by name in
            // cityListMain. The first equal name wins, and that city also becomes the session's
            // default. If the locality is not in the database, the spinner keeps its current pick.
            if (cityName != null && !cityName.isEmpty()) {
                City city=dbHelper.getCityByName(cityName);
                if(city!=null){
                    for (int i = 0; i < cityListMain.size(); i++) {
                        if (cityListMain.get(i).getName().equals(city.getName())) {
                            citySpinner.setSelection(i);
                            LandingActivity.this.city=city;
                            sessionManager.setDefaultCity(city.getName());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the choice with the server using the device's ANDROID_ID and the city id. On ack
     * "true" the city is stored in the session and as a selected city, an AQI row holding only its
     * id is inserted, and MainActivity replaces this screen. An ack of "false", an HTTP error, a
     * network failure or no connection each show a toast and close the activity.
     */
    private void updateSelectedCity(final City city) {
        if(connectionDetector.isInternetAvailable()){
            DialogUtils.displayProgress(LandingActivity.this,"Loading..");

            ApiInterface apiInterface= APICommon.getInstance().create(ApiInterface.class);
            String android_id = Settings.Secure.getString(AQI.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            ApiBaseRequest<ReqCityUpdate> request=new ApiBaseRequest<>();
            request.setData(new ReqCityUpdate(android_id,city.getId()));

            apiInterface.updateCity(request).enqueue(new Callback<ApiBaseResponse<ResponseCityUpdate>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<ResponseCityUpdate>> call, Response<ApiBaseResponse<ResponseCityUpdate>> response) {
                    DialogUtils.stopProgressDisplay();
                    if(response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {

                            sessionManager.setMyCity(city.getId());
                            sessionManager.setIsCitySelected(true);

                            dbHelper.insertSelectedCity(city.getName(),city.getId());

                            // Only the city id is set on this AQI record before it is stored.
                            CityAQIData cityAQIData=new CityAQIData();
                            cityAQIData.setCity_id(city.getId());
                            dbHelper.insertAQI(cityAQIData);

                            LandingActivity.this.startActivity(new Intent(LandingActivity.this, MainActivity.class));
                            finish();

                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(LandingActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    else{
                        Toast.makeText(LandingActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<ResponseCityUpdate>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(LandingActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
        else{
            Toast.makeText(LandingActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled; it is the code requestLocation uses.
        if (requestCode == 0) {
            // Received permission result for location permission.
            permissionStatus = permissionStatus + 1;

            // A cancelled or interrupted request delivers empty arrays, and counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: read the fix and geocode it, as requestLocation does when the
                // permission is already held.
                tracker=new GPSTracker(LandingActivity.this);
                location = tracker.getLocation();
                getCityFromLocation();

            } else {
                // The second increment makes one denial count as 2 (0 becomes 1 on arrival, then 2
                // here), so the retry in requestLocation shows the app-settings dialog rather than
                // the system prompt.
                permissionStatus = permissionStatus + 1;
                requestLocation();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 789 comes from showSettingsAlert; on return the permission and location steps start
        // over.
        if(requestCode == 789) {
            Log.d("onActivityResult","yes");

            requestLocation();
        }
    }


}
