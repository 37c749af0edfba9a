/*
 * Lists the user's selected cities and adds new ones after the server confirms them. The add
 * button opens AddCityActivity for a result. onActivityResult passes the chosen city id to
 * getCityAQIData, which fetches that city's AQI. Its success path calls updateSelectedCity, which
 * posts the device id with a comma-joined list of city ids. Only when that call is acknowledged
 * does the fragment store the city and its AQI through DbHelper and reload the list through
 * onResume. A progress dialog opened before the first request is closed on the later error and
 * completion paths. onViewCreated must run before onResume, because onResume uses the helpers and
 * RecyclerView it sets up.
 */
package com.ralmedex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.activities.AddCityActivity;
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

public class SettingsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Extra key the AddCityActivity result must carry for a fetch to start.
     */
    public static final String RESULT_CITY_ID = "resultCityId";
    /**
     * Request code matched in onActivityResult to recognise the add-city result.
     */
    public static final int REQUEST_CITY_SETTINGS = 123;
    /**
     * Flag extra put on the launch intent for AddCityActivity.
     */
    public static final String SETTINGS = "settings";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    SettingRecyclerCityAdapter settingRecyclerCityAdapter;
    DbHelper dbHelper;
    SessionManager sessionManager;
    ConnectionDetector connectionDetector;
    CityAQIData cityAQIData;
    RecyclerView citiesRecycler;
    /**
     * Replaced on every onResume. getJointCityIds reads it, so the joined list reflects the last
     * reload.
     */
    ArrayList<City> selectedCities = new ArrayList<>();
    private View view;
    private Button mAddCityButton;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a matching request code with RESULT_OK and the city extra starts a fetch. RESULT_OK
        // without the extra does nothing.
        if (requestCode == REQUEST_CITY_SETTINGS && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra(RESULT_CITY_ID)) {
                getCityAQIData(data.getStringExtra(RESULT_CITY_ID));
            }
        } else {
            Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offline, it shows an error without opening a dialog, so nothing needs closing. Online, it
     * opens the dialog, then either closes it on error or leaves it open for updateSelectedCity to
     * close.
     */
    private void getCityAQIData(String cityId) {

        if (connectionDetector.isInternetAvailable()) {
            DialogUtils.displayProgress(getActivity(), "Loading..");
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            apiInterface.getAQIData(cityId).enqueue(new Callback<ApiBaseResponse<AQIResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<AQIResponse>> call, Response<ApiBaseResponse<AQIResponse>> response) {
                    if (response.isSuccessful()) {
                        // ack arrives as the string "true" or "false". Any other value, or a null
                        // body, falls through both branches.
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            AQIResponse aqiResponse = response.body().getData();
                            // An empty city list closes the dialog and reports no data. Otherwise
                            // only the first entry is used.
                            if (aqiResponse.getCity_data().size() > 0) {
                                CityAQIData newCityAQIData = aqiResponse.getCity_data().get(0);
                                // The id comes from the response, not the requested one, and is
                                // used for both the database lookup and the joined list.
                                String myCityId = newCityAQIData.getCity_id();
                                // Example: myCityId "7" with selected cities 3 and 5 gives
                                // "7,3,5".
                                String jointCityIds = getJointCityIds(myCityId);
                                updateSelectedCity(dbHelper.getCity(myCityId), jointCityIds, newCityAQIData);

                            } else {
                                DialogUtils.stopProgressDisplay();
                                Toast.makeText(AQI.getContext(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                            }

                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            DialogUtils.stopProgressDisplay();
                            Toast.makeText(AQI.getContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        DialogUtils.stopProgressDisplay();
                        Toast.makeText(AQI.getContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onFailure(Call<ApiBaseResponse<AQIResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(AQI.getContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Contacts the server first and writes locally only on ack "true", so a failed or refused
     * update stores nothing.
     */
    private void updateSelectedCity(final City city, String jointCityIds, final CityAQIData cityAQIData) {
        if (connectionDetector.isInternetAvailable()) {
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            // The application context, as in the callbacks, outlives this fragment's screen: an
            // answer that comes after the user left still completes the add without a crash.
            String deviceID = Settings.Secure.getString(AQI.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ApiBaseRequest<ReqCityUpdate> reqCityUpdateApiBaseRequest = new ApiBaseRequest<>();
            reqCityUpdateApiBaseRequest.setData(new ReqCityUpdate(deviceID, jointCityIds));
            apiInterface.updateCity(reqCityUpdateApiBaseRequest).enqueue(new Callback<ApiBaseResponse<ResponseCityUpdate>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<ResponseCityUpdate>> call, Response<ApiBaseResponse<ResponseCityUpdate>> response) {
                    // Closes the dialog before any branch, so every response ends the loading
                    // state.
                    DialogUtils.stopProgressDisplay();
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            // Inserts the city row, then its AQI row.
                            dbHelper.insertSelectedCity(city.getName(), city.getId());
                            dbHelper.insertAQI(cityAQIData);
                            // Re-runs the reload, so the new city appears in the rebuilt list.
                            onResume();

                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(AQI.getContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AQI.getContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<ResponseCityUpdate>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(AQI.getContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The dialog that getCityAQIData opened is closed here too.
            DialogUtils.stopProgressDisplay();
            Toast.makeText(AQI.getContext(), R.string.connection_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    // Comma-separated ids: the given city first, then every selected city
    public String getJointCityIds(String myCityId) {
        String jointCityIds = myCityId;
        for (int i = 0; i < selectedCities.size(); i++) {
            jointCityIds = jointCityIds + "," + selectedCities.get(i).getId();
        }
        return jointCityIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    /**
     * Depends on the view field that onCreateView sets, and runs from onViewCreated.
     */
    private void initialize() {
        citiesRecycler = view.findViewById(R.id.setting_recycler_cities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        citiesRecycler.setLayoutManager(layoutManager);
        mAddCityButton = view.findViewById(R.id.btn_add_city);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come before the click listener, because it assigns mAddCityButton.
        initialize();
        // All three helpers are created here, before onResume reads dbHelper and sessionManager.
        dbHelper = new DbHelper(getActivity().getApplicationContext());
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        connectionDetector = new ConnectionDetector(getActivity());
        mAddCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddCityActivity.class);
                intent.putExtra(SETTINGS, true);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with REQUEST_CITY_SETTINGS.
                startActivityForResult(intent, REQUEST_CITY_SETTINGS);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AQI row for the session's city is reloaded from the database on each resume.
        cityAQIData = dbHelper.getCityAqi(sessionManager.getMyCity());
        selectedCities = dbHelper.getAllSelectedCities();

        // A new adapter over the freshly loaded list is attached on every call.
        settingRecyclerCityAdapter = new SettingRecyclerCityAdapter(getActivity(), selectedCities);
        citiesRecycler.setAdapter(settingRecyclerCityAdapter);


    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
