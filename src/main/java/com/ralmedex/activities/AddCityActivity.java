/*
 * Shows a scrollable list of cities and, when it can, picks the user's current city as the
 * default. The list comes from the local database when it has rows; otherwise it is fetched from
 * the server and the table is rewritten. Once a non-empty list is shown, coarse location is
 * requested and the position is reverse-geocoded on a background task. If the locality exactly
 * matches a listed name, it is saved as the default city and the list scrolls to it. cityListMain
 * is shared by loading, search filtering, geocoding and scrolling, and is replaced rather than
 * edited, so the adapter only sees a new list through updateList.
 */
package com.ralmedex.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmedex.R;
import com.ralmedex.adapters.CityListingAdapter;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.City;
import com.ralmedex.models.CityResponse;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.services.GPSTracker;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DialogUtils;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("FieldCanBeLocal")
public class AddCityActivity extends AppCompatActivity {

    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    DbHelper dbHelper;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mCityList;
    private TextView noItem;
    CityListingAdapter cityAdapter;
    private RecyclerView recyclerView;

    SessionManager sessionManager;
    ConnectionDetector connectionDetector;
    /**
     * Master list of cities. It is reassigned from the database or the API response, so any view
     * of it must be refreshed through cityAdapter.updateList.
     */
    private ArrayList<City> cityListMain = new ArrayList<>();
    /**
     * Reused buffer for search results, cleared at the start of each non-empty query.
     */
    private ArrayList<City> cityListSearch = new ArrayList<>();
    private PlaceAutocompleteFragment autocompleteFragment;

    GPSTracker tracker;
    Location location;
    /**
     * Index of the default city in cityListMain, or -1 until moveToDesiredCity finds a match.
     */
    private int selectedCityPosition = -1;

    int permissionStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        }
        initializeViews();
    }

    /**
     * Wires the list view and helpers, then loads data. The adapter is attached to the still-empty
     * initial list before the database read, so the loaded list reaches it only through
     * updateAdapter. A non-empty table skips the network entirely; an empty one triggers
     * getCitiesFromApi.
     */
    private void initializeViews() {

        recyclerView = findViewById(R.id.rv_city_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        noItem = findViewById(R.id.tv_no_item);
        sessionManager = new SessionManager(getApplicationContext());
        connectionDetector = new ConnectionDetector(getApplicationContext());
        dbHelper = new DbHelper(getApplicationContext());
        cityAdapter = new CityListingAdapter(AddCityActivity.this, cityListMain);
        recyclerView.setAdapter(cityAdapter);
        cityListMain = dbHelper.getAllCities();
        if(cityListMain.size() > 0){
            updateAdapter();
        }else{
            getCitiesFromApi();
        }
    }

    private void getCitiesFromApi() {

            // Offline, no request is made and updateAdapter shows whatever cityListMain already
            // holds, which shows the empty-state text if the list is empty.
            if (connectionDetector.isInternetAvailable()) {
                DialogUtils.displayProgress(AddCityActivity.this, "Loading..");
                // The stored city update version is sent with the request and is replaced by the
                // version in a successful response.
                Call<ApiBaseResponse<CityResponse>> citiesCall = APICommon.getInstance().create(ApiInterface.class)
                        .getCities(sessionManager.getCityUpdateVersion());
                citiesCall.enqueue(new Callback<ApiBaseResponse<CityResponse>>() {
                    @Override
                    public void onResponse(Call<ApiBaseResponse<CityResponse>> call, Response<ApiBaseResponse<CityResponse>> response) {
                        DialogUtils.stopProgressDisplay();
                        if (response.isSuccessful()) {
                            // An ack of "true" with a data code other than "200" only shows the
                            // server message. Code "200" saves the version, replaces the list,
                            // rewrites the table and refreshes the view. An ack of "false" shows
                            // the error and closes the screen. A null body or any other ack does
                            // nothing beyond stopping the progress dialog.
                            if (response.body() != null && response.body().getAck().equals("true")) {
                                if(! response.body().getData().getCode().equals("200")){
                                    Toast.makeText(AddCityActivity.this, response.body().getData().getMessage(), Toast.LENGTH_SHORT).show();
                                }else{
                                    CityResponse cityResponseData = response.body().getData();
                                    sessionManager.setCityUpdateVersion(cityResponseData.getVersion());
                                    cityListMain = cityResponseData.getCities();
                                    setDatabase(cityListMain);
                                    updateAdapter();
                                }
                            } else if (response.body() != null && response.body().getAck().equals("false")) {
                                Toast.makeText(AddCityActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            Toast.makeText(AddCityActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiBaseResponse<CityResponse>> call, Throwable t) {
                        DialogUtils.stopProgressDisplay();
                        t.printStackTrace();
                        Toast.makeText(AddCityActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                updateAdapter();
            }

    }


    /**
     * Drops and recreates the city table, then inserts each city's name and id in list order. An
     * empty list leaves an empty table, so the next launch goes back to the API.
     */
    private void setDatabase(ArrayList<City> allCities) {
        dbHelper.deleteAndCreateCityTable();
        for(City city : allCities){
            dbHelper.insertCity(city.getName(), city.getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The action view of the search item is the SearchView declared in the menu resource; this
        // cast relies on that layout.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed with no action, because filtering already happens on
                // every text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters. Returning false leaves the SearchView's default
                // handling in place.
                updateList(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every selection returns true, including items not handled by the switch.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_refresh:
                refreshList();
                break;
            case android.R.id.home:
               onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Refresh always goes to the network, even when the database has rows; offline it only redraws
     * the current list.
     */
    private void refreshList() {
        getCitiesFromApi();
    }

    /**
     * Filters by case-insensitive substring using the default locale. For example, "del" matches
     * "New Delhi" and "Delft". Empty text restores the full list. The empty-state view is shown
     * whenever the resulting list has no entries.
     */
    private void updateList(String newText) {
        if (!newText.isEmpty()) {
            cityListSearch.clear();
            for (City city : cityListMain) {
                String optionName = city.getName();
                if (optionName.toLowerCase().contains(newText.toLowerCase())) {
                    cityListSearch.add(city);
                }
            }

            if (cityListSearch.size() <= 0) {
                noItem.setVisibility(View.VISIBLE);
                cityAdapter.updateList(cityListSearch);
            } else {
                noItem.setVisibility(View.GONE);
                cityAdapter.updateList(cityListSearch);
            }

        } else {
            if (cityListMain.size() <= 0) {
                noItem.setVisibility(View.VISIBLE);
                cityAdapter.updateList(cityListMain);

            } else {
                noItem.setVisibility(View.GONE);
                cityAdapter.updateList(cityListMain);
            }
        }
    }

    /**
     * Location lookup starts only for a non-empty list, so each successful load or refresh with
     * cities repeats the lookup.
     */
    private void updateAdapter() {

        if (cityListMain.size() <= 0) {
            noItem.setVisibility(View.VISIBLE);
        } else {
            noItem.setVisibility(View.GONE);
            requestLocation();
        }
        cityAdapter.updateList(cityListMain);
    }

    private void requestLocation() {
        // Below API 23, permissions are granted at install time, so the tracker is used directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tracker = new GPSTracker(this);
            location = tracker.getLocation();
            getCityFromLocation();
        }else {
            int hasLocationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_COARSE_LOCATION);
            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                tracker = new GPSTracker(this);
                location = tracker.getLocation();
                getCityFromLocation();
            } else {
                // Request code 0 is the value onRequestPermissionsResult checks. The lookup
                // continues there only if the user grants it.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{ACCESS_COARSE_LOCATION},
                        0
                );
            }
        }

    }

    /**
     * Denial or an unrelated request code leaves no default city chosen and shows no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request delivers empty results
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            tracker = new GPSTracker(this);
            location = tracker.getLocation();
            getCityFromLocation();
        }
    }

    /**
     * A null location, meaning the tracker had no position, skips geocoding without notice.
     */
    private void getCityFromLocation()
    {
        if(location!=null){
            new CityAsyncTask(this, location.getLatitude(), location.getLongitude()).execute();
        }
    }


    /**
     * Inner class, so it reads cityListMain and sessionManager of the enclosing activity directly.
     * execute() is called without arguments; the coordinates arrive through the constructor
     * instead of the Double parameters.
     */
    public class CityAsyncTask extends AsyncTask<Double, String , String> {

        Activity act;
        double latitude, longitude;

        public CityAsyncTask(Activity act, double lat, double lng){
            this.act = act;
            this.latitude = lat;
            this.longitude = lng;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is closed in onPostExecute on every path, including
            // geocoder failure.
            DialogUtils.displayProgress(AddCityActivity.this, "wait...");
        }

        @Override
        protected String doInBackground(Double... params) {
            // Stays empty when the geocoder throws IOException or returns no address. getLocality
            // itself may return null, so onPostExecute checks for both.
            String city = "";

            Geocoder geocoder = new Geocoder(act, Locale.getDefault());

            try {
                // Only the closest single address is requested; its locality is taken as the city
                // name.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Log.e("Addresses","-->"+addresses);
                if (addresses != null && addresses.size() > 0) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return city;
        }

        @Override
        protected void onPostExecute(String city) {
            DialogUtils.stopProgressDisplay();
            // Matching is exact and case-sensitive against city names. The first match sets the
            // default city, and the loop stops there. A locality with no listed equivalent changes
            // nothing.
            if(city!=null && !city.isEmpty()) {
                for (int i = 0; i < cityListMain.size(); i++) {
                    if (cityListMain.get(i).getName().equals(city)) {
                        sessionManager.setDefaultCity(city);
                        cityAdapter.updateList(cityListMain);
                        moveToDesiredCity();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the default city back from the session and records the index of its first exact match.
     * For example, with the default "Pune" at index 3, the list scrolls to position 3. With no
     * match, an earlier index is kept, or nothing scrolls if none was set.
     */
    private void moveToDesiredCity() {
        for (int i = 0; i < cityListMain.size(); i++) {
            if (cityListMain.get(i).getName().equals(sessionManager.getDefaultCity())) {
                selectedCityPosition = i;
                break;
            }
        }

        if (selectedCityPosition != -1) {

            recyclerView.scrollToPosition(selectedCityPosition);

        }
    }


}
