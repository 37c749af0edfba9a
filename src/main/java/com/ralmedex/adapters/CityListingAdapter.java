/*
 * Lists cities in a RecyclerView and lets the user add one to their selected cities. The
 * constructor loads the cities already selected from DbHelper, reads the "settings" extra of the
 * hosting activity's intent, and finds the row whose name equals the stored default city, which is
 * drawn in the highlight colour. Clicking an already selected city only shows a toast. When other
 * cities are selected and the screen was opened from settings, the clicked id goes back as the
 * activity result. In every other case, updateSelectedCity sends the joined ids to the server and,
 * on success, records the city and opens MainActivity.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.activities.MainActivity;
import com.ralmedex.app.AppConst;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityListingAdapter extends RecyclerView.Adapter<CityListingAdapter.MyViewHolder> {
    private Intent mIntent;
    private List<City> cityList;
    /**
     * Set from the "settings" boolean extra. It only changes a click's outcome when at least one
     * city is already selected.
     */
    private boolean isSettingPage = false;
    private Activity activity;
    /**
     * Snapshot of the stored selected cities, taken once in the constructor; updateList does not
     * reload it.
     */
    private List<City> selectedCityList = new ArrayList<>();
    /**
     * Index of the row whose name matches the default city, or -1 when none matches, in which case
     * no row is highlighted.
     */
    int selectedCityPosition = -1;
    SessionManager sessionManager;
    DbHelper dbHelper;
    ConnectionDetector connectionDetector;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;


        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.title);
        }
    }


    public CityListingAdapter(Activity activity, List<City> cityList) {
        this.cityList = cityList;
        this.activity = activity;
        sessionManager = new SessionManager(activity);
        dbHelper = new DbHelper(activity.getApplicationContext());
        connectionDetector = new ConnectionDetector(activity);
        selectedCityList = dbHelper.getAllSelectedCities();
        mIntent = activity.getIntent();
        if (mIntent.hasExtra("settings")) {
            isSettingPage = mIntent.getBooleanExtra("settings", false);
        }

        //get city selected as default city
        for (int i = 0; i < cityList.size(); i++) {
            // Matching is by name, and if two cities share the default city's name, the first one
            // wins.
            if (cityList.get(i).getName().equals(sessionManager.getDefaultCity())) {
                selectedCityPosition = i;
                break;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        City city = cityList.get(position);
        holder.name.setText(city.getName());
        // Both branches set the colour because a recycled holder keeps the colour of the row it
        // last showed.
        if (selectedCityPosition == position) {
            holder.name.setTextColor(ContextCompat.getColor(activity, R.color.pledge_color));
        } else {
            holder.name.setTextColor(Color.BLACK);
        }
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no city selected yet, a click goes straight to the server update, even on
                // the settings page.
                if (selectedCityList.size() > 0) {
                    boolean isCitySelected = false;
                    for (int i = 0; i < selectedCityList.size(); i++) {
                        // A duplicate is detected by comparing ids with equals, not by comparing
                        // names.
                        if (selectedCityList.get(i).getId().equals(city.getId())) {
                            isCitySelected = true;
                            break;
                        }
                    }

                    if (isCitySelected) {
                        Toast.makeText(activity, "This City is already selected.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isSettingPage) {
                            Intent settingIntent = new Intent();
                            // The caller receives only the id, under resultCityId. Nothing is sent
                            // to the server or stored in this path.
                            settingIntent.putExtra("resultCityId", city.getId());
                            activity.setResult(Activity.RESULT_OK, settingIntent);
                            activity.finish();
                        } else {
                            updateSelectedCity(city, getJointCityIds(city.getId()));
                        }
                    }
                } else {
                    updateSelectedCity(city, getJointCityIds(city.getId()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    public void updateList(List<City> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();

        //get city selected as default city
        selectedCityPosition = -1;
        for (int i = 0; i < this.cityList.size(); i++) {
            if (this.cityList.get(i).getName().equals(sessionManager.getDefaultCity())) {
                selectedCityPosition = i;
                break;
            }
        }
    }

    /**
     * Puts the clicked id first, then each selected id, separated by commas. For example, id "7"
     * with selected ids 2 and 5 gives "7,2,5", and with nothing selected it returns "7" alone.
     */
    public String getJointCityIds(String id) {
        for (int i = 0; i < selectedCityList.size(); i++) {
            City city = selectedCityList.get(i);
            id = id + "," + city.getId();
        }

        return id;
    }

    private void updateSelectedCity(final City city, String id) {
        // Without a connection nothing is sent: the connection error toast is shown and the
        // activity closes.
        if (connectionDetector.isInternetAvailable()) {
            // The progress dialog is stopped at the start of both onResponse and onFailure.
            DialogUtils.displayProgress(activity, "Loading..");
            final ApiInterface requestInterface = APICommon.getInstance().create(ApiInterface.class);
            //if deviceId is empty then we are using androidId as device id
            String deviceId = Settings.Secure.getString(AQI.getContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
            //use the stored device id when one exists
            if (!sessionManager.getDeviceId().equals("")) {
                deviceId = sessionManager.getDeviceId();
            }
            ApiBaseRequest<ReqCityUpdate> apiBaseRequest = new ApiBaseRequest<>();
            // id is the string from getJointCityIds, so the server receives the new city together
            // with every city already selected.
            ReqCityUpdate reqCityUpdate = new ReqCityUpdate(deviceId, id);
            apiBaseRequest.setData(reqCityUpdate);

            Call<ApiBaseResponse<ResponseCityUpdate>> call = requestInterface.
                    updateCity(apiBaseRequest);

            call.enqueue(new Callback<ApiBaseResponse<ResponseCityUpdate>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<ResponseCityUpdate>> call,
                                       Response<ApiBaseResponse<ResponseCityUpdate>> response) {
                    DialogUtils.stopProgressDisplay();

                    if (response.isSuccessful()) {
                        // ack is compared as a string. A body whose ack is neither "true" nor
                        // "false" only stops the progress dialog and leaves the activity open.
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            sessionManager.setMyCity(city.getId());
                            sessionManager.setIsCitySelected(true);
                            // The city is saved in the session as my city and in the local
                            // database. An AQI record holding only its city id is also inserted.
                            dbHelper.insertSelectedCity(city.getName(), city.getId());
                            CityAQIData cityAQIData = new CityAQIData();
                            cityAQIData.setCity_id(city.getId());
                            dbHelper.insertAQI(cityAQIData);
                            AppConst.COMING_FROM_CITY_SELECTION = 1;
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            // Shows the server's error message and closes the activity without
                            // storing anything.
                            Toast.makeText(activity, response.body().getError().getMessage(), Toast
                                    .LENGTH_SHORT).show();
                            activity.finish();
                        }
                    } else {
                        // An unsuccessful HTTP status and a failed call both end the same way: a
                        // connection error toast, then the activity closes.
                        Toast.makeText(activity, activity.getString(R.string.connection_error_msg),
                                Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<ResponseCityUpdate>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.connection_error_msg),
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            });
        } else {
            Toast.makeText(activity, activity.getString(R.string.connection_error_msg),
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
