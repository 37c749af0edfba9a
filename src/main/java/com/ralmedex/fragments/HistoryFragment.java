/*
 * Shows the air-quality history for the user's saved city: a header with the latest stored reading
 * and its band, plus a line chart of past readings for a one-day, seven-day or thirty-day period
 * chosen by three tabs. onCreateView binds the views, loads the header from the local database
 * through initializeValue, and selects the one-day tab. Each tab goes through
 * updateHistoryBackground, which restyles the tabs and either draws a cached list with setData or
 * fetches it with getHistoryAQIData. Fetched lists are cached per period and drawn only if their
 * tab is still selected when the reply arrives. Becoming visible again reloads the header and
 * clears the caches, so the current tab is fetched afresh.
 */
package com.ralmedex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.AQIHistoryResponse;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.models.HistoryAqiData;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DateUtils;
import com.ralmedex.utils.DialogUtils;
import com.ralmedex.utils.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment {
    private static final String TAG = "HistoryFragment";
    /**
     * Header text views and the three tab labels, bound in onCreateView; setUserVisibleHint only
     * touches them once view is set.
     */
    TextView lastMonth, lastWeek, yesterday, aqStatus, time, date, location, aqValue;
    RelativeLayout historyStatusRL;
    MyMarkerView mv;
    /**
     * Latest stored reading for selectedCity, read in initializeValue; setTextColor takes its
     * server colour code from it.
     */
    CityAQIData currentCityAqi;
    City selectedCity;
    View view;
    private YAxis leftAxis;
    /**
     * mChart plots the history; mChart2 is shown in its place when a successful reply carries no
     * data object, and setData swaps them back.
     */
    private LineChart mChart;
    private LineChart mChart2;
    /**
     * Per-period caches filled by getHistoryAQIData. An empty list means the period has not been
     * fetched since the last initializeValue, and updateHistoryBackground then requests it.
     */
    ArrayList<HistoryAqiData> historyAqiDataArrayListDay;
    ArrayList<HistoryAqiData> historyAqiDataArrayListWeek;
    ArrayList<HistoryAqiData> historyAqiDataArrayListMonth;
    ConnectionDetector connectionDetector;
    SessionManager sessionManager;
    DbHelper dbHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The period constants double as tab ids and as the number of days sent to the history API, so
     * the week tab's request carries "7".
     */
    private static final int DAY = 1;
    private static final int WEEK = 7;
    private static final int MONTH = 30;
    /**
     * Tab currently shown. It is set first in updateHistoryBackground and read by the network
     * callback, to decide whether to draw, and by setData, to pick the label format.
     */
    int selectedDay = DAY;

    /**
     * When the pager shows this page after its view exists, reloads the header and empties the
     * caches through initializeValue, then reselects the last chosen tab, which therefore fetches
     * from the network again. Before onCreateView the view is null and nothing happens, since the
     * text views are not bound yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {

            if (view != null) {
                initializeValue();

                updateHistoryBackground(selectedDay);
            }
        }
    }

    /**
     * Reads the saved city and its latest reading from DbHelper, fills the header, then replaces
     * the three history lists with empty ones. It must run after the views are bound and before
     * updateHistoryBackground, which reads selectedCity and the lists.
     */
    private void initializeValue() {
        connectionDetector = new ConnectionDetector(getActivity());
        sessionManager = new SessionManager(getActivity());
        dbHelper = new DbHelper(getActivity());
        selectedCity = dbHelper.getCity(sessionManager.getMyCity());
        currentCityAqi = dbHelper.getCityAqi(selectedCity.getId());

        // Without a stored reading for the city there is no time or place to show.
        if (currentCityAqi != null) {
            time.setText(DateUtils.getTime(currentCityAqi.getTime()));
            date.setText(DateUtils.getDay(currentCityAqi.getTime()) + ", " + DateUtils.getDateWithoutYear(currentCityAqi.getTime()));
            City city = dbHelper.getCity(currentCityAqi.getCity_id());
            location.setText(city.getName());
        }
        try {

            // A reading of "-1" shows as NA. The parse below turns an empty string into 0 and "-1"
            // into -1, which setTextColor puts in its blank-status branch before the status view
            // is hidden here; text that is not a number throws and is caught, leaving the header
            // partly filled.
            aqValue.setText(currentCityAqi.getAqi().equals("-1") ? "NA" : currentCityAqi.getAqi());
            String aqiValue = currentCityAqi.getAqi();
            int aqi = aqiValue.equals("") ? 0 : Integer.parseInt(aqiValue);

            setTextColor(aqValue, aqStatus, aqi);

            if (currentCityAqi.getAqi().equals("-1")) {
                aqValue.setText("NA");
                aqStatus.setVisibility(View.GONE);

            } else {
                aqValue.setText(currentCityAqi.getAqi());
                aqStatus.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fresh empty lists make the next tab selection fetch from the network rather than reuse
        // older data.
        historyAqiDataArrayListDay = new ArrayList<>();
        historyAqiDataArrayListWeek = new ArrayList<>();
        historyAqiDataArrayListMonth = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_history, null);

        time = view.findViewById(R.id.history_time_tv);
        date = view.findViewById(R.id.history_date_tv);
        location = view.findViewById(R.id.history_location_tv);
        yesterday = view.findViewById(R.id.yesterday_history);
        lastWeek = view.findViewById(R.id.week_history);
        lastMonth = view.findViewById(R.id.month_history);
        aqValue = view.findViewById(R.id.text_aq_value_history);
        aqStatus = view.findViewById(R.id.history_status);
        historyStatusRL = view.findViewById(R.id.history_aq);
        swipeRefreshLayout = view.findViewById(R.id.srl_history_line_chart);
        mChart = view.findViewById(R.id.chart1);
        mChart2 = view.findViewById(R.id.chart2);


        // The header, selectedCity and the lists must exist before the first tab is selected
        // below.
        initializeValue();

        // Starts on the one-day tab; the chart is configured again just below and on every setData
        // call.
        updateHistoryBackground(DAY);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; it does not reload any history.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Each tab sends its period constant through updateHistoryBackground, which both restyles
        // and loads data.
        yesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHistoryBackground(DAY);
            }
        });

        lastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHistoryBackground(WEEK);
            }
        });

        lastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHistoryBackground(MONTH);
            }
        });

        initializeMChart();

        return view;
    }

    /**
     * Configures mChart's gestures, axes, legend and marker. setData calls it before every draw,
     * so each redraw creates a new MyMarkerView and reapplies these settings. leftAxis is captured
     * here and given its range per data set in setData.
     */
    private void initializeMChart() {
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);

        // bind the marker to the chart
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);

        // A granularity of 1 keeps x labels on whole steps, matching the integer index setData
        // gives each entry.
        xAxis.setGranularity(1f);

        leftAxis = mChart.getAxisLeft();

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setDrawGridLines(false);
        rightAxis.removeAllLimitLines();
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getLegend().setEnabled(false);

        // With pinch zoom off, horizontal and vertical scaling are handled separately; both are
        // capped at three times below.
        mChart.setPinchZoom(false);


        mChart.getViewPortHandler().setMaximumScaleY(3F);
        mChart.getViewPortHandler().setMaximumScaleX(3F);

    }

    /**
     * Selects a tab: records it in selectedDay, gives the chosen tab the filled style and the
     * other two the outline style, then draws that period's cached list or requests it if empty.
     * selectedDay must be set before the request because getHistoryAQIData sends selectedDay as
     * the period. Values other than DAY, WEEK and MONTH only update selectedDay.
     */
    private void updateHistoryBackground(int day) {

        selectedDay = day;
        switch (day) {

            case DAY:
                yesterday.setBackground(getResources().getDrawable(R.drawable.bg_rect_corner_left_rotate));
                yesterday.setTextColor(getResources().getColor(R.color.white));
                lastWeek.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                lastWeek.setTextColor(getResources().getColor(R.color.pledge_color));
                lastMonth.setBackground(getResources().getDrawable(R.drawable.bg_rect_corner_right_rotate_without_solid));
                lastMonth.setTextColor(getResources().getColor(R.color.pledge_color));


                // The first visit after initializeValue finds an empty list and fetches; later
                // visits to the same tab redraw from the cache without a request.
                if (historyAqiDataArrayListDay.size() <= 0) {
                    getHistoryAQIData(day, selectedCity.getId());

                } else {
                    setData(historyAqiDataArrayListDay);

                }

                break;
            case WEEK:
                lastWeek.setBackgroundColor(getResources().getColor(R.color.pledge_color));
                lastWeek.setTextColor(getResources().getColor(R.color.white));
                yesterday.setBackground(getResources().getDrawable(R.drawable.bg_rect_corner_left_rotate_without_solid));
                yesterday.setTextColor(getResources().getColor(R.color.pledge_color));
                lastMonth.setBackground(getResources().getDrawable(R.drawable.bg_rect_corner_right_rotate_without_solid));
                lastMonth.setTextColor(getResources().getColor(R.color.pledge_color));


                if (historyAqiDataArrayListWeek.size() <= 0) {
                    getHistoryAQIData(day, selectedCity.getId());

                } else {
                    setData(historyAqiDataArrayListWeek);
                }
                break;
            case MONTH:
                lastMonth.setBackground(getResources().getDrawable(R.drawable.bg_rect_corner_right_rotate));
                lastMonth.setTextColor(getResources().getColor(R.color.white));
                lastWeek.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                lastWeek.setTextColor(getResources().getColor(R.color.pledge_color));
                yesterday.setBackground(getResources().getDrawable(R.drawable.bg_rect_corner_left_rotate_without_solid));
                yesterday.setTextColor(getResources().getColor(R.color.pledge_color));

                if (historyAqiDataArrayListMonth.size() <= 0) {
                    getHistoryAQIData(day, selectedCity.getId());

                } else {
                    setData(historyAqiDataArrayListMonth);

                }
                break;
        }
    }

    /**
     * Sets the status text from the AQI band and colours the header panel. A server colour code
     * from the first suggestion, prefixed with "#", wins over the band's fallback colour; with no
     * code, or a parsed value of 0, the fallback is used. Bands: 0 or below gives blank text, 1 to
     * 50 good, 51 to 100 satisfactory, 101 to 200 moderate, 201 to 300 poor, 301 to 400 very poor,
     * above 400 severe; for example 150 shows moderate.
     */
    private void setTextColor(TextView aqValue, TextView aqStatusTV, int aqi) {
        String colorCode = "";
        int colorCodeInt = 0;

        try {
            // Any failure reaching the first suggestion, such as an empty list, leaves colorCode
            // empty so the band colour applies.
            colorCode = currentCityAqi.getSuggestionses().get(0).getColor_code();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (colorCode != null && !colorCode.equals("")) {
            colorCodeInt = Color.parseColor("#" + colorCode);
        }

        if (aqi <= 0) {
            aqStatusTV.setText("");
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.white) : colorCodeInt);
        } else if (aqi > 0 && aqi <= 50) {
            aqStatusTV.setText(getResources().getString(R.string.text_good_air));
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.good_transparet) : colorCodeInt);
        } else if (aqi > 50 && aqi <= 100) {
            aqStatusTV.setText(getResources().getString(R.string.text_satisfactory_air));
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.satisfactory_transparet) : colorCodeInt);
        } else if (aqi > 100 && aqi <= 200) {
            aqStatusTV.setText(getResources().getString(R.string.text_moderate_air));
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.moderate_transparet) : colorCodeInt);
        } else if (aqi > 200 && aqi <= 300) {
            aqStatusTV.setText(getResources().getString(R.string.text_poor_air));
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.poor_transparet) : colorCodeInt);
        } else if (aqi > 300 && aqi <= 400) {
            aqStatusTV.setText(getResources().getString(R.string.text_very_poor_air));
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.very_poor_transparet) : colorCodeInt);
        } else {
            aqStatusTV.setText(getResources().getString(R.string.text_severe_air));
            historyStatusRL.setBackgroundColor(colorCodeInt == 0 ? getResources().getColor(R.color.severe_transparet) : colorCodeInt);
        }
        // Rebinds whatever marker mv holds to mChart; initializeMChart creates and sets a new one
        // on each chart setup.
        mChart.setMarker(mv);
    }


    /**
     * Draws a history list on mChart: shows it instead of the empty-state chart, reconfigures it,
     * scales the left axis to the data, and builds one entry per reading at x equal to its index,
     * with a label and a circle colour. Labels follow selectedDay, so callers pass the list that
     * belongs to the selected period.
     */
    private void setData(ArrayList<HistoryAqiData> historyAqiDatas) {
        mChart2.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);
        initializeMChart();

        float maxAqi = 0f;
        try {

            // The search starts from the first reading, so an empty list or a first value that is
            // not a number throws and leaves maxAqi at 0, giving an axis top of 10.
            float max = Float.parseFloat(historyAqiDatas.get(0).getAqi());

            for (int i = 0; i < historyAqiDatas.size(); i++) {

                Log.d("Aqi Data", i + " " + Float.parseFloat(historyAqiDatas.get(i).getAqi()));
                if (Float.parseFloat(historyAqiDatas.get(i).getAqi()) >= max) {
                    max = Float.parseFloat(historyAqiDatas.get(i).getAqi());
                }
            }

            Log.d("max Aqi Data", "" + max);
            // round the maximum up to the next hundred for the axis range
            int aqiRange = (int) (max / 100);
            // For example a maximum of 237 gives 2, so 300, and the axis top becomes 310 below; an
            // exact hundred still moves up, so 300 gives 400.
            maxAqi = (aqiRange * 100) + 100;
            Log.d("max Range Aqi Data", "" + maxAqi);

        }catch (Exception e){
            Log.e(TAG, "setData: .",e );

        }

        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.WHITE);
        // The extra 10 puts the top of the axis just past the rounded hundred; the bottom is fixed
        // at 0.
        leftAxis.setAxisMaximum(maxAqi+10f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.colorAccent));

        LineData data = new LineData();
        ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        mChart.setHighlightPerTapEnabled(true);

        // The day view labels each point with its hour using the "h a" pattern; week and month
        // label points with day and short month.
        if (selectedDay == DAY) {

            float aqi = 0f;
            labels.clear();

            for (int i = 0; i < historyAqiDatas.size(); i++) {
                HistoryAqiData d = historyAqiDatas.get(i);
                try {
                    // A reading that is not a number is logged and plotted as 0 so every list
                    // element still gets an entry, a label and a colour, keeping the three lists
                    // aligned by index.
                    aqi = Float.parseFloat(d.getAqi());

                } catch (Exception e) {
                    Log.e(TAG, "setData: ", e);
                    aqi = 0f;
                }
                String hourLabel = DateUtils.formatDateTime("h a", DateUtils.getCalendar(d.getDateTime()).getTime());

                Entry yValue = new Entry(i, aqi);
                labels.add(hourLabel);
                yValues.add(yValue);

                // These circle bands match setTextColor's except that 0 and below count as good;
                // for instance 350 is very poor, and a reading plotted as 0 is good.
                if (aqi <= 50) {
                    colors.add(getResources().getColor(R.color.good));
                } else if (aqi > 50 && aqi <= 100) {
                    colors.add(getResources().getColor(R.color.satisfactory));
                } else if (aqi > 100 && aqi <= 200) {
                    colors.add(getResources().getColor(R.color.moderate));
                } else if (aqi > 200 && aqi <= 300) {
                    colors.add(getResources().getColor(R.color.poor));
                } else if (aqi > 300 && aqi <= 400) {
                    colors.add(getResources().getColor(R.color.very_poor));
                } else {
                    colors.add(getResources().getColor(R.color.severe));
                }

            }
        } else if (selectedDay == WEEK) {
            float aqi = 0f;
            labels.clear();

            for (int i = 0; i < historyAqiDatas.size(); i++) {
                HistoryAqiData d = historyAqiDatas.get(i);
                try {
                    // As in the day view, an unparseable reading is plotted as 0.
                    aqi = Float.parseFloat(d.getAqi());
                } catch (Exception e) {
                    Log.e(TAG, "setData: ", e);
                    aqi = 0f;
                }

                Calendar cal = DateUtils.getCalendar(d.getDateTime());

                Entry yValue = new Entry(i, aqi);
                labels.add(DateUtils.formatDateTime("d MMM", cal.getTime()));
                yValues.add(yValue);

                if (aqi <= 50) {
                    colors.add(getResources().getColor(R.color.good));
                } else if (aqi > 50 && aqi <= 100) {
                    colors.add(getResources().getColor(R.color.satisfactory));
                } else if (aqi > 100 && aqi <= 200) {
                    colors.add(getResources().getColor(R.color.moderate));
                } else if (aqi > 200 && aqi <= 300) {
                    colors.add(getResources().getColor(R.color.poor));
                } else if (aqi > 300 && aqi <= 400) {
                    colors.add(getResources().getColor(R.color.very_poor));
                } else {
                    colors.add(getResources().getColor(R.color.severe));
                }

            }
        } else if (selectedDay == MONTH) {
            float aqi = 0f;
            labels.clear();

            for (int i = 0; i < historyAqiDatas.size(); i++) {
                HistoryAqiData d = historyAqiDatas.get(i);
                try {
                    // As in the day view, an unparseable reading is plotted as 0.
                    aqi = Float.parseFloat(d.getAqi());
                } catch (Exception e) {
                    Log.e(TAG, "setData: ", e);
                    aqi = 0f;
                }

                Calendar cal = DateUtils.getCalendar(d.getDateTime());

                Entry yValue = new Entry(i, aqi);
                labels.add(DateUtils.formatDateTime("d MMM", cal.getTime()));
                yValues.add(yValue);

                if (aqi <= 50) {
                    colors.add(getResources().getColor(R.color.good));
                } else if (aqi > 50 && aqi <= 100) {
                    colors.add(getResources().getColor(R.color.satisfactory));
                } else if (aqi > 100 && aqi <= 200) {
                    colors.add(getResources().getColor(R.color.moderate));
                } else if (aqi > 200 && aqi <= 300) {
                    colors.add(getResources().getColor(R.color.poor));
                } else if (aqi > 300 && aqi <= 400) {
                    colors.add(getResources().getColor(R.color.very_poor));
                } else {
                    colors.add(getResources().getColor(R.color.severe));
                }

            }
        }

        // Only the line and coloured circles are drawn: values are hidden and the highlight colour
        // is transparent, so the marker view is the readout on tap.
        LineDataSet lineDataSet = new LineDataSet(yValues, "");
        lineDataSet.setCircleColors(colors);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(8f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighLightColor(getResources().getColor(android.R.color.transparent));


        data.addDataSet(lineDataSet);

        // Maps an x value back to its label by index; the modulo wraps an index past the end, so
        // 25 with 24 labels shows label 1.
        mChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return labels.get((int) value % labels.size());
            }
        });

        mChart.setData(data);
        mChart.setDrawGridBackground(false);

        // Forces the chart to redraw with the new data and axis settings.
        mChart.invalidate();


    }

    /**
     * Requests the history for the period and city asynchronously through Retrofit, showing a
     * progress dialog meanwhile; without a connection it only shows the connection toast. The
     * request sends selectedDay rather than day, which updateHistoryBackground has just made
     * equal, while the callback files the reply under day.
     */
    private void getHistoryAQIData(final int day, String cityId) {
        if (connectionDetector.isInternetAvailable()) {
            DialogUtils.displayProgress(getActivity(), "Loading..");
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);

            // The period is sent as its day count in text, for example "30" for the month tab,
            // together with the city id.
            Call<ApiBaseResponse<AQIHistoryResponse>> result = apiInterface.getAqiHistory(Integer.toString(selectedDay), cityId);
            result.enqueue(new Callback<ApiBaseResponse<AQIHistoryResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<AQIHistoryResponse>> call, Response<ApiBaseResponse<AQIHistoryResponse>> response) {
                    // The progress dialog is closed before the isAdded check, so it closes even
                    // when the fragment has gone.
                    DialogUtils.stopProgressDisplay();
                    // A fragment left before the answer came has no resources to draw with.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {

                        // Only an ack of "true" carries data; a "false" ack leaves the chart and
                        // caches as they were.
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            AQIHistoryResponse body = response.body().getData();

                            if (body != null) {

                                // The list is stored under the period it was asked for, and drawn
                                // only while that period's tab is still the selected one.
                                switch (day) {
                                    case DAY:
                                        historyAqiDataArrayListDay = body.getAqi_history();
                                        if (day == selectedDay) setData(historyAqiDataArrayListDay);

                                        break;
                                    case WEEK:
                                        historyAqiDataArrayListWeek = body.getAqi_history();
                                        if (day == selectedDay) setData(historyAqiDataArrayListWeek);
                                        break;
                                    case MONTH:
                                        historyAqiDataArrayListMonth = body.getAqi_history();
                                        if (day == selectedDay) setData(historyAqiDataArrayListMonth);
                                        break;
                                }

                            } else {

                                // A successful reply without a data object swaps in mChart2 as the
                                // empty state; the next setData call shows mChart again.
                                mChart.setVisibility(View.GONE);
                                mChart2.setVisibility(View.VISIBLE);
                            }
                        } else if (response.body() != null && response.body().getAck().equals("false")) {

                        }


                    } else {
                        // An HTTP error status only shows the connection toast; the cache stays
                        // empty, so selecting the tab again retries.
                        Toast.makeText(requireContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ApiBaseResponse<AQIHistoryResponse>> call, Throwable t) {
                    // Failures such as no response also close the dialog first and only toast
                    // while the fragment is still attached.
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getActivity(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // With no connection no request is made and the cache stays empty, so the next
            // selection of this tab tries again.
            Toast.makeText(getActivity(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();

        }


    }
}
