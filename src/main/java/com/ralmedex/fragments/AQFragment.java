/*
 * Drives the air-quality home screen: a horizontal strip of the user's selected cities, a circle
 * showing the session city's AQI, band and first suggestion, a list of measurements, and a
 * four-step coach-mark walk-through on first run. onCreateView first draws the rows stored in
 * DbHelper through addFunctionality, then refreshData asks the server for every selected city, and
 * updateDataBase writes that answer back, reloads the session city's row and redraws. The session
 * city id held by SessionManager decides what the circle shows; tapping a strip item changes that
 * id and updateCircleData redraws from the database. When a good server answer has no row for the
 * session city, that city is dropped from the server-side list and locally, and another selected
 * city becomes the session city. The lists, map and adapters are fields shared by all these
 * methods, so they must be built before any draw runs.
 */
package com.ralmedex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.R;
import com.ralmedex.activities.AddCityActivity;
import com.ralmedex.activities.CameraActivity;
import com.ralmedex.activities.CompareActivity;
import com.ralmedex.activities.MainActivity;
import com.ralmedex.activities.MapsActivity;
import com.ralmedex.activities.PledgeActivity;
import com.ralmedex.adapters.AqHomeRecyclerAQIDetailsAdapter;
import com.ralmedex.adapters.HomeAqRecyclerActivityAdapter;
import com.ralmedex.adapters.HomeAqRecyclerCityAdapter;
import com.ralmedex.app.AppConst;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.AQIResponse;
import com.ralmedex.models.ActivitiesResponse;
import com.ralmedex.models.ApiBaseRequest;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.models.ReqCityUpdate;
import com.ralmedex.models.ResponseCityUpdate;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DataManager;
import com.ralmedex.utils.DateUtils;
import com.ralmedex.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a MainActivity, because the last coach-mark step and onResume cast
 * getActivity() to it to start its timer.
 */
public class AQFragment extends Fragment {

    /**
     * Holds the inflated root; it stays null until onCreateView runs, which is how
     * setUserVisibleHint tells that the views are not built yet.
     */
    View view;
    View fragmentView;
    private TextView aqValueBasic, aqValueDetails, currentAQCity, currentCity, distance, time, textAqStatus,
            suggestionBtn, suggestionText, textViewSource;
    private ImageView cameraImage, shareImage, compareImage, addCity, textPledge, refreshImage, mapIcon,
            smileyImage, destinationIcon, coachImageMap, coachImagePledge, coachImageCompare;
    private Button buttonDetails, coachButtonDetails;
    private TextView date;
    private RelativeLayout aqBasicLayout, aqDetailLayout;
    DataManager dataManager;
    private ImageView
            imageViewCoach1, imageViewCoach2, imageViewCoach3, imageViewCoach4;
    private TextView
            textViewCoach1, textViewCoach2, textViewCoach3, textViewCoach4;
    private CardView
            cardViewGotIt, cardViewGotIt1, cardViewGotIt2, cardViewGotIt3, cardViewGotIt4;
    private RelativeLayout
            coachDetailLayout, coachLocationLayout, coachCompareLayout, coachPledgeLayout;
    private FrameLayout coachFrameLayout;
    /**
     * -1 means no strip item has been tapped; after a tap it holds that item's index, so a rebuilt
     * strip adapter can scroll back to it.
     */
    private int pos = -1;
    /**
     * Counts the coach-mark steps from 1 to 4, one for each explanation layout; it becomes 5 after
     * the last tap, and from then on the Got-it handler matches no branch and does nothing.
     */
    private int coachPosition = 1;

    /**
     * A redraw from the database is needed each time the fragment becomes visible, but only once
     * onCreateView has built the views and fields that addFunctionality reads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && view != null) {
            addFunctionality();
        }
    }

    /**
     * Looks up every view and creates the shared lists and map. It reads sessionManager, so
     * onCreateView must create that first.
     */
    private void initializeViews(View view) {
        aqValueDetails = view.findViewById(R.id.text_aq_value);
        aqValueBasic = view.findViewById(R.id.text_AQ_value);
        currentAQCity = view.findViewById(R.id.text_current_AQ_city);
        currentCity = view.findViewById(R.id.text_current_city);
        distance = view.findViewById(R.id.text_distance_current_city);
        date = view.findViewById(R.id.text_current_date);
        time = view.findViewById(R.id.text_current_time);
        textPledge = view.findViewById(R.id.text_i_pledge);
        textAqStatus = view.findViewById(R.id.text_aq_status);
        suggestionBtn = view.findViewById(R.id.suggestion_btn);
        suggestionText = view.findViewById(R.id.suggestion_text);
        buttonDetails = view.findViewById(R.id.button_aq_details);
        coachButtonDetails = view.findViewById(R.id.coach_button_aq_details);
        coachImageMap = view.findViewById(R.id.coach_image_map);
        coachImagePledge = view.findViewById(R.id.coach_image_pledge);
        measurementsView = view.findViewById(R.id.rv_aq_measurements);
        // These are created here so that addFunctionality can clear and fill them; if they were
        // not built first, the later calls would hit null.
        citiesAQIData = new ArrayList<>();
        selectedCities = new ArrayList<>();
        cityMap = new HashMap<>();
        //Setting Layout manager for AQ Details Recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The measurement list scrolls vertically, while the city strip below uses a horizontal
        // manager.
        measurementsView.setLayoutManager(linearLayoutManager);
        aqBasicLayout = view.findViewById(R.id.aq_basic);
        aqDetailLayout = view.findViewById(R.id.aq_detail);
        shareImage = view.findViewById(R.id.image_share);
        cameraImage = view.findViewById(R.id.image_camera);
        compareImage = view.findViewById(R.id.image_compare);
        refreshImage = view.findViewById(R.id.image_refresh);
        addCity = view.findViewById(R.id.add_city);
        smileyImage = view.findViewById(R.id.image_smiley);
        destinationIcon = view.findViewById(R.id.iv_destination_icon);
        mapIcon = view.findViewById(R.id.image_map);
        cityRV = view.findViewById(R.id.recycler_view_cities);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        cityRV.setLayoutManager(linearLayoutManager2);
        aqContainer = view.findViewById(R.id.ll_AQ_container);
        linearLayoutBottom = view.findViewById(R.id.ll);
        // The coach overlay is wired up only until the walk-through has been finished once; after
        // that the flag is true and the overlay is just hidden.
        if (!sessionManager.getIsSecondTime()) {
            coachFrameLayout = view.findViewById(R.id.fl_coachmark);
            coachDetailLayout = view.findViewById(R.id.coach_detail_text_layout);
            coachLocationLayout = view.findViewById(R.id.coach_location_text_layout);
            coachCompareLayout = view.findViewById(R.id.coach_compare_text_layout);
            coachPledgeLayout = view.findViewById(R.id.coach_pledge_text_layout);
            cardViewGotIt = view.findViewById(R.id.card_got_it);
            cardViewGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap hides the current explanation and shows the next, in the order
                    // detail, location, compare, pledge. For example, with coachPosition 2 a tap
                    // hides the location text, shows the compare text and moves to 3.
                    if (coachPosition == 1) {
                        coachDetailLayout.setVisibility(View.GONE);
                        coachLocationLayout.setVisibility(View.VISIBLE);
                        coachPosition++;
                    } else if (coachPosition == 2) {
                        coachLocationLayout.setVisibility(View.GONE);
                        coachCompareLayout.setVisibility(View.VISIBLE);
                        coachPosition++;
                    } else if (coachPosition == 3) {
                        coachCompareLayout.setVisibility(View.GONE);
                        coachPledgeLayout.setVisibility(View.VISIBLE);
                        coachPosition++;
                    } else if (coachPosition == 4) {
                        coachFrameLayout.setVisibility(View.GONE);
                        coachPosition++;
                        // Storing this flag means initializeViews hides the overlay on later runs,
                        // and it also lets onResume start the host's timer from then on.
                        sessionManager.setIsSecondTime(true);
                        // The host timer is started only while the pledge pop-up has not yet been
                        // shown.
                        if (!sessionManager.getIsPledgePopUpShown()) {
                            ((MainActivity) getActivity()).startTimer();
                        }
                    }
                }
            });
        } else {
            // The overlay is still looked up on later runs so that it can be hidden.
            coachFrameLayout = view.findViewById(R.id.fl_coachmark);
            coachFrameLayout.setVisibility(View.GONE);
        }

    }

    DbHelper dbHelper;
    SessionManager sessionManager;
    ConnectionDetector connectionDetector;
    AqHomeRecyclerAQIDetailsAdapter aqHomeRecyclerAQIDetailsAdapter;
    ArrayList<CityAQIData> citiesAQIData;
    City selectedCity;
    ArrayList<City> selectedCities;
    /**
     * Maps each selected city id to its name for the strip adapter. Entries are only ever put
     * here, so an id removed from the selection keeps its old entry in the map.
     */
    HashMap<String, String> cityMap;
    /**
     * This is the stored reading for the session city. It is null when the database has none, and
     * most drawing in updateDataBase is skipped in that case.
     */
    CityAQIData currentCityAqi;
    private boolean isSecondTime;
    private RecyclerView measurementsView;
    private RecyclerView cityRV;
    private static final String SELECTED_CITY = "selectedCity";
    HomeAqRecyclerCityAdapter homeAqRecyclerCityAdapter;
    HomeAqRecyclerActivityAdapter homeAqRecyclerActivityAdapter;
    LinearLayout aqContainer;
    LinearLayout linearLayoutBottom;
    private String sharingMsg;

    /**
     * The order of steps matters. sessionManager is needed by initializeViews, dbHelper by
     * addFunctionality, and connectionDetector by refreshData. addFunctionality must also create
     * the detail adapter before any network answer reaches updateDataBase.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_aq, null);
        fragmentView = view;
        sessionManager = new SessionManager(getActivity());
        dataManager = DataManager.newInstance();
        initializeViews(view);
        connectionDetector = new ConnectionDetector(getActivity());
        dbHelper = new DbHelper(getActivity());
        // Stored data is drawn at once; refreshData then replaces it when the server answers.
        addFunctionality();
        refreshData();
        return view;
    }

    /**
     * Each resume redraws from the database, so changes made in other screens, such as an added
     * city, show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        addFunctionality();
        // The pledge timer starts only after the coach marks are done and only while the pledge
        // pop-up has not yet been shown.
        if (!sessionManager.getIsPledgePopUpShown() && sessionManager.getIsSecondTime()) {
            ((MainActivity) getActivity()).startTimer();
        }
    }

    /**
     * Resets the circle to its basic face, reloads the session city, its reading and all lists
     * from the database, rebuilds the strip and detail adapters, and then draws without writing
     * anything back.
     */
    private void addFunctionality() {


        aqBasicLayout.setVisibility(View.VISIBLE);
        aqDetailLayout.setVisibility(View.GONE);

        // The session city id must resolve to a stored city, because selectedCity is then used
        // without a null check.
        selectedCity = dbHelper.getCity(sessionManager.getMyCity());
        currentCityAqi = dbHelper.getCityAqi(selectedCity.getId());
        selectedCities.clear();
        citiesAQIData.clear();
        // The clears empty the old list objects, and the fields are then pointed at fresh lists
        // read from the database.
        selectedCities = dbHelper.getAllSelectedCities();
        citiesAQIData = dbHelper.getAllCitiesAQI();

        // Adds or refreshes the id-to-name entry for each selected city. For example, a city with
        // id "7" named Pune is stored as "7" → "Pune".
        for (City city : selectedCities) {
            cityMap.put(city.getId(), city.getName());
        }
        // The strip adapter is rebuilt only when the session city has a stored reading.
        if (currentCityAqi != null) {
            homeAqRecyclerCityAdapter = new HomeAqRecyclerCityAdapter(getActivity(), citiesAQIData, cityMap, selectedCity);
            cityRV.setAdapter(homeAqRecyclerCityAdapter);
            if (pos != -1) {
                cityRV.scrollToPosition(pos);
            }
            // The flag is reset so the jump to the last city, where a newly added one appears,
            // happens only once. Because it runs after the pos scroll, this scroll is the one that
            // applies.
            if (AppConst.COMING_FROM_CITY_SELECTION == 1) {
                cityRV.scrollToPosition(citiesAQIData.size() - 1);
                AppConst.COMING_FROM_CITY_SELECTION = 0;
            }
        }
        // Without a stored reading for the session city no strip adapter may exist yet.
        if (homeAqRecyclerCityAdapter != null)
        homeAqRecyclerCityAdapter.setOnItemClickListener(new HomeAqRecyclerCityAdapter.ClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap makes the tapped row's city the session city, so the next database reads
                // follow it.
                sessionManager.setMyCity(citiesAQIData.get(position).getCity_id());
                pos = position;
                updateCircleData();
            }
        });
        // A new detail adapter is created on every call; updateDataBase then feeds it through
        // updateRecycler.
        aqHomeRecyclerAQIDetailsAdapter = new AqHomeRecyclerAQIDetailsAdapter(getActivity(), currentCityAqi);
        measurementsView.setAdapter(aqHomeRecyclerAQIDetailsAdapter);
        // Passing false means the stored lists are only drawn and nothing is written to the
        // database.
        updateDataBase(citiesAQIData, false);

    }

    /**
     * Same reload as addFunctionality, but the strip adapter is kept. updateDataBase passes the
     * new lists and session city into it, so the strip keeps its scroll position after a tap.
     */
    private void updateCircleData() {


        aqBasicLayout.setVisibility(View.VISIBLE);
        aqDetailLayout.setVisibility(View.GONE);

        selectedCity = dbHelper.getCity(sessionManager.getMyCity());
        currentCityAqi = dbHelper.getCityAqi(selectedCity.getId());

        selectedCities.clear();
        citiesAQIData.clear();
        selectedCities = dbHelper.getAllSelectedCities();
        citiesAQIData = dbHelper.getAllCitiesAQI();

        for (City city : selectedCities) {
            cityMap.put(city.getId(), city.getName());
        }
        aqHomeRecyclerAQIDetailsAdapter = new AqHomeRecyclerAQIDetailsAdapter(getActivity(), currentCityAqi);
        measurementsView.setAdapter(aqHomeRecyclerAQIDetailsAdapter);
        updateDataBase(citiesAQIData, false);

    }

    /**
     * Joins the ids of all selected cities with commas for one request. For example, ids "3", "7"
     * and "9" give "3,7,9", one city gives just its id, and no cities give "".
     */
    private void refreshData() {
        selectedCities = dbHelper.getAllSelectedCities();
        String cityIds = "";
        for (int i = 0; i < selectedCities.size(); i++) {
            if (i == 0) {
                cityIds = selectedCities.get(i).getId();
            } else {
                cityIds += "," + selectedCities.get(i).getId();
            }
        }
        getCitiesAQIData(cityIds);
    }

    /**
     * The view's background must be a GradientDrawable, or the cast throws. strokeColor is a color
     * resource id, resolved here, while bgColor is already an ARGB color value.
     */
    private void setBackground(View view, int strokeColor, int bgColor) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        // The stroke width comes from the circle_border dimension, converted to whole pixels by
        // the int cast.
        drawable.setStroke((int) getResources().getDimension(R.dimen.circle_border), getResources().getColor(strokeColor));
        drawable.setColor(bgColor);
    }

    /**
     * Fetches fresh readings for the given id list when online. In every outcome, the handling
     * ends in updateDataBase, either with the new list or with the list already in memory.
     */
    private void getCitiesAQIData(String ids) {
        if (connectionDetector.isInternetAvailable()) {
            // The progress dialog is closed at the start of both callbacks.
            DialogUtils.displayProgress(getActivity(), "Loading..");
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            // The call runs in the background. Retrofit on Android delivers these callbacks on the
            // main thread, so they can touch views.
            apiInterface.getAQIData(ids).enqueue(new Callback<ApiBaseResponse<AQIResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<AQIResponse>> call, Response<ApiBaseResponse<AQIResponse>> response) {
                    DialogUtils.stopProgressDisplay();
                    // A fragment left before the answer came has nothing to draw it on.
                    if (!isAdded()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            AQIResponse aqiResponse = response.body().getData();
                            // The server's list replaces the field, so the later drawing and any
                            // removal of the session city work from this answer.
                            citiesAQIData = aqiResponse.getCity_data();
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(getActivity(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                    // This runs for every response, not only for ack "true". On ack "false" or an
                    // HTTP error, the in-memory list from before the call is passed with false, so
                    // it is only drawn and nothing is written or dropped.
                    updateDataBase(citiesAQIData, response.isSuccessful() && response.body() != null && response.body().getAck().equals("true"));
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<AQIResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    // requireContext and requireActivity throw IllegalStateException if the
                    // fragment is no longer attached when the callback arrives, so a fragment
                    // left before then stops here.
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(requireContext(), requireActivity().getResources().getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    updateDataBase(citiesAQIData, false);
                }
            });
        } else {
            // When offline, the stored list already in memory is redrawn and nothing is fetched.
            updateDataBase(citiesAQIData, false);
        }
    }

    /**
     * Requests the activity list when online. An ack "false" shows the server's message, and an
     * HTTP error, a failure or no connection shows the generic connection message.
     */
    private void getActivities() {
        if (connectionDetector.isInternetAvailable()) {
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);
            apiInterface.getActivities().enqueue(new Callback<ApiBaseResponse<ActivitiesResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<ActivitiesResponse>> call, Response<ApiBaseResponse<ActivitiesResponse>> response) {
                    // This only closes a progress dialog; this method does not open one itself.
                    DialogUtils.stopProgressDisplay();

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            ActivitiesResponse activitiesResponse = response.body().getData();
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(getActivity(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<ActivitiesResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
            DialogUtils.stopProgressDisplay();

        }
    }

    /**
     * With isAqiAvailable true, every returned row is written to the database first. After that,
     * whichever the flag, the session city's row is reloaded and the strip, detail list, circle
     * and listeners are redrawn. selectedCity and the detail adapter must already exist.
     */
    private void updateDataBase(ArrayList<CityAQIData> citiesAQIData, boolean isAqiAvailable) {

        if (isAqiAvailable) {
            String id = null;
            // An ack "true" with an empty or null list ends the hosting activity after a toast.
            if (citiesAQIData != null && citiesAQIData.size() > 0) {
                ArrayList<String> cities = new ArrayList<>();
                for (CityAQIData cityAQIData : citiesAQIData) {
                    cities.add(cityAQIData.getCity_id());
                    dbHelper.updateCityAQI(cityAQIData.getCity_id(), cityAQIData);
                    // When the loop ends, id holds the city id of the last returned row, which is
                    // used as the replacement session city below.
                    id = cityAQIData.getCity_id();
                }
                // A good answer with no row for the session city makes it get removed. For
                // example, with session city "5" and rows for "3" and "7", removeFromDB("5", "7")
                // runs, and on success "7" becomes the session city.
                if (!cities.contains(sessionManager.getMyCity())) {
                    removeFromDB(sessionManager.getMyCity(), id);
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        // Re-read after the writes above so the circle shows what was just stored, not the value
        // read before the call.
        currentCityAqi = dbHelper.getCityAqi(selectedCity.getId());

        // If no strip adapter was built yet, one is created here. Otherwise the existing one is
        // given the new lists and city.
        if (homeAqRecyclerCityAdapter == null) {
            homeAqRecyclerCityAdapter = new HomeAqRecyclerCityAdapter(getActivity(), citiesAQIData, cityMap, selectedCity);
        } else {
            homeAqRecyclerCityAdapter.updateAqRecyclerCityAdapter(citiesAQIData, cityMap, selectedCity);
        }
        // Relies on addFunctionality having created this adapter before any call.
        aqHomeRecyclerAQIDetailsAdapter.updateRecycler(currentCityAqi);
        String cityName = selectedCity.getName();
        if (currentCityAqi != null) {
            // The time, day and date all come from the same reading timestamp and are formatted by
            // DateUtils.
            time.setText(DateUtils.getTime(currentCityAqi.getTime()));
            date.setText(DateUtils.getDay(currentCityAqi.getTime()) + ", " + DateUtils.getDateWithoutYear(currentCityAqi.getTime()));
        }
        currentCity.setText(cityName);
        if (currentCityAqi != null) {
            // The second city name, the distance " (d km)" and the destination icon are shown only
            // when the reading names a nearby city. Otherwise both texts are hidden and the place
            // icon is used.
            if (currentCityAqi.getNearByCity() != null && !currentCityAqi.getNearByCity().isEmpty()) {
                currentAQCity.setVisibility(View.VISIBLE);
                distance.setVisibility(View.VISIBLE);
                currentAQCity.setText(currentCityAqi.getNearByCity());
                distance.setText(" (" + currentCityAqi.getDistance() + " " + getResources().getString(R.string.text_km) + ")");
                destinationIcon.setImageDrawable(getResources().getDrawable(R.drawable.destination));
            } else {
                currentAQCity.setVisibility(View.GONE);
                distance.setVisibility(View.GONE);
                if (getActivity() != null)
                    destinationIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.place));
            }
            int aqi = 0;
            try {
                String aqiStr = currentCityAqi.getAqi();
                // An empty string counts as 0. A non-numeric value throws NumberFormatException,
                // which is caught below. aqi then becomes -1 and the rest of this block is skipped. A
                // negative value, such as -1, which the share text prints as NA, means there is no
                // reading. In that case the detail layout is forced, NA is shown, and the bottom
                // bar and suggestion are blanked.
                aqi = aqiStr.equals("") ? 0 : Integer.valueOf(aqiStr);
                if (aqi < 0) {
                    aqBasicLayout.setVisibility(View.GONE);
                    aqDetailLayout.setVisibility(View.VISIBLE);
                    aqValueBasic.setText("NA");
                    aqValueDetails.setText("NA");
                    // With no reading, the measurement list stops reacting to touches, so the
                    // forced detail face stays up.
                    measurementsView.setOnTouchListener(null);
                    linearLayoutBottom.setVisibility(View.INVISIBLE);
                    suggestionBtn.setVisibility(View.GONE);
                    suggestionText.setText("");
                    suggestionBtn.setText("");
                } else {
                    aqValueBasic.setVisibility(View.VISIBLE);
                    aqValueDetails.setText(aqi + "");
                    aqValueBasic.setText(aqi + "");
                    // The touch listener returns true, so it consumes the touch. Any touch on the
                    // measurement list flips the circle back to its basic face.
                    measurementsView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            aqBasicLayout.setVisibility(View.VISIBLE);
                            aqDetailLayout.setVisibility(View.GONE);
                            return true;
                        }
                    });
                    linearLayoutBottom.setVisibility(View.VISIBLE);
                    suggestionBtn.setVisibility(View.VISIBLE);
                    // Only the first suggestion is used, so a reading with a value needs at least
                    // one suggestion entry.
                    suggestionText.setText(currentCityAqi.getSuggestionses().get(0).getActivity());
                    suggestionBtn.setText(currentCityAqi.getSuggestionses().get(0).getPhi());
                    if (currentCityAqi.getSuggestionses().get(0).getColor_code() != null) {
                        // The color code is stored without '#'. For example, "FF0000" becomes
                        // "#FF0000", an opaque red.
                        suggestionBtn.setBackgroundColor(Color.parseColor("#" + currentCityAqi.getSuggestionses().get(0).getColor_code()));
                    }

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // An unreadable value is no reading, like -1, rather than good air.
                aqi = -1;
            }
            String aqiColor = "";
            // Any failure in reading the first suggestion's color, such as an empty suggestion
            // list, leaves aqiColor as "".
            try {
                aqiColor = currentCityAqi.getSuggestionses().get(0).getColor_code();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 0 stands for no server color, so each band below falls back to its own translucent
            // resource color.
            int bgColor = 0;
            if (aqiColor != null && !aqiColor.equals("")) {
                bgColor = Color.parseColor("#" + aqiColor);
            }
            // Bands are chosen by value. For example, 0–50 is good, 51–100 satisfactory, and 150
            // falls in 101–200, which is moderate; 401 and above reach the severe branch. A
            // negative value, or a value that could not be parsed, gets the good colors with no
            // status text.
            if (aqi < 0) {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.good_transparet) : bgColor);
                textAqStatus.setText("");
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.good_air));
            } else if (aqi >= 0 && aqi <= 50) {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.good_transparet) : bgColor);
                textAqStatus.setText(getString(R.string.text_good_air));
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.good_air));
            } else if (aqi > 50 && aqi <= 100) {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.satisfactory_transparet) : bgColor);
                textAqStatus.setText(getString(R.string.text_satisfactory_air));
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.satisfactory));
            } else if (aqi > 100 && aqi <= 200) {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.moderate_transparet) : bgColor);
                textAqStatus.setText(getString(R.string.text_moderate_air));
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.moderate_air));

            } else if (aqi > 200 && aqi <= 300) {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.poor_transparet) : bgColor);
                textAqStatus.setText(getString(R.string.text_poor_air));
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.poor));

            } else if (aqi > 300 && aqi <= 400) {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.very_poor_transparet) : bgColor);
                textAqStatus.setText(getString(R.string.text_very_poor_air));
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.very_poor));
            } else {
                setBackground(aqContainer, R.color.white, bgColor == 0 ? getResources().getColor(R.color.severe_transparet) : bgColor);
                textAqStatus.setText(getString(R.string.text_severe_air));
                smileyImage.setImageDrawable(getResources().getDrawable(R.drawable.severe));

            }
        }


        // These listeners are set again on every redraw; each setOnClickListener replaces the
        // previous one, so handlers do not pile up.
        addCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddCityActivity.class));
            }
        });
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aqBasicLayout.setVisibility(View.GONE);
                aqDetailLayout.setVisibility(View.VISIBLE);
            }
        });
        compareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing needs at least two selected cities; with one or none a toast explains
                // it.
                if (selectedCities.size() > 1) {
                    startActivity(new Intent(getActivity(), CompareActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.message_compare_aq_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
        textPledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PledgeActivity.class));
            }
        });
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MapsActivity.class));
            }
        });
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CameraActivity.class));
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a store URL the link is appended to the message. Without one,
                // shareWithoutLink builds a message that ends at the question. Both read
                // currentCityAqi, so a reading must be loaded for the session city.
                String url = dataManager.getPlayStoreUrl();
                if (url != null) {
                    // -1 is shared as NA. When there is no store URL, shareWithoutLink shares the
                    // same message without a link.
                    DialogUtils.shareValue(getActivity(), " Hi, This amazing app called VAYU just told me that the air quality of " + selectedCity.getName() + " is "
                            + (currentCityAqi.getAqi().equals("-1") ? "NA" : currentCityAqi.getAqi()) + ". What is it in your city?\nDownload VAYU from " + dataManager.getPlayStoreUrl());
                } else {
                    sharingMsg = " Hi, This amazing app called VAYU just told me that the air quality of " + selectedCity.getName() + " is "
                            + (currentCityAqi.getAqi().equals("-1") ? "NA" : currentCityAqi.getAqi()) + ". What is it in your city?\nDownload VAYU from ";
                    shareWithoutLink();
                }
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches again from the server for the current selection.
                refreshData();
            }
        });
    }

    /**
     * Sends the server every selected city except id. On success, lastId becomes the session city.
     */
    private void removeFromDB(String id, String lastId) {
        updateSelectedCity(getJointCityIds(id), id, lastId);
    }

    /**
     * Joins the ids of all selected cities except id, with commas. For example, with "3", "5" and
     * "7" selected and id "5", the result is "3,7". If id is the only city, the result is "".
     */
    public String getJointCityIds(String id) {
        String cityIds = "";
        for (int i = 0; i < selectedCities.size(); i++) {
            if (!selectedCities.get(i).getId().equals(id)) {
                if (cityIds.isEmpty()) {
                    cityIds = selectedCities.get(i).getId();
                } else {
                    cityIds += "," + selectedCities.get(i).getId();
                }
            }
        }
        return cityIds;
    }

    /**
     * On ack "true", the removed city's rows are deleted locally. The session city then becomes
     * previousSelectedCity if it is non-empty, otherwise the first remaining selected city. If none
     * remain, the activity finishes. ANDROID_ID identifies this device to the server.
     */
    private void updateSelectedCity(String ids, final String city_id, final String previousSelectedCity) {
        // When offline, only a toast is shown, and nothing is deleted or changed.
        if (connectionDetector.isInternetAvailable()) {
            DialogUtils.displayProgress(getActivity(), "Loading..");

            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);

            // ANDROID_ID is read from Settings.Secure through the fragment's context.
            String deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiBaseRequest<ReqCityUpdate> cityUpdateApiBaseRequest = new ApiBaseRequest<>();

            // The request carries the device id and the comma-joined list of cities to keep.
            cityUpdateApiBaseRequest.setData(new ReqCityUpdate(deviceId, ids));
            apiInterface.updateCity(cityUpdateApiBaseRequest).enqueue(new Callback<ApiBaseResponse<ResponseCityUpdate>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<ResponseCityUpdate>> call, Response<ApiBaseResponse<ResponseCityUpdate>> response) {
                    DialogUtils.stopProgressDisplay();
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            // The removed city's reading and its selection row are both deleted,
                            // so later database reads no longer return it.
                            dbHelper.deleteCityAQI(city_id);
                            dbHelper.deleteSelectedCity(city_id);

                            if (previousSelectedCity != null && !previousSelectedCity.isEmpty()) {
                                sessionManager.setIsCitySelected(true);
                                sessionManager.setMyCity(previousSelectedCity);
                                Toast.makeText(getActivity(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                            } else {
                                ArrayList<City> cities = dbHelper.getAllSelectedCities();
                                if (cities.size() > 0) {
                                    sessionManager.setIsCitySelected(true);
                                    sessionManager.setMyCity(cities.get(0).getId());
                                } else {
                                    Toast.makeText(getActivity(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }
                            }

                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(getActivity(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }
                    // After any response, successful or not, the screen is redrawn from the
                    // database using the session city as it now stands.
                    addFunctionality();
                }

                @Override
                public void onFailure(Call<ApiBaseResponse<ResponseCityUpdate>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shares the air quality message without a store link
     */
    private void shareWithoutLink() {
        // The message is the same as the linked one but stops at the question, with no download
        // sentence.
        String msg = " Hi, This amazing app called VAYU just told me that the air quality of " + selectedCity.getName() + " is "
                + (currentCityAqi.getAqi().equals("-1") ? "NA" : currentCityAqi.getAqi()) + ". What is it in your city?";
        DialogUtils.shareValue(requireActivity(), msg);
    }

    /**
     * Shows the pledge pop-up 15000 ms (15 seconds) after the call, on the thread that created the
     * Handler.
     */
    private void startTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Looked up from the root view when the delay ends, so the view must still exist
                // at that point.
                LinearLayout linearLayout = view.findViewById(R.id.linearLayout_pop_up);
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), PledgeActivity.class));
                    }
                });
                // Recording that the pop-up was shown stops onResume and the coach-mark end from
                // starting the host's timer again.
                sessionManager.setIsPledgePopUpShown(true);
            }
        }, 15000);
    }
}
