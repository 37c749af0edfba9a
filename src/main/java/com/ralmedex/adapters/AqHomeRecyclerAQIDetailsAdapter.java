/*
 * Feeds a RecyclerView with one city's air-quality readings. Row 0 shows the AQI value, and rows 1
 * to 7 show PM25, PM10, CO, O3, NO2, SO2 and BC with their units. The constructor and
 * updateRecycler copy the readings into listAQIDetails, and only that map's size decides whether
 * all eight rows or just the AQI row are offered. onBindViewHolder reads the values straight from
 * cityAQIData, and updateRecycler swaps that object and redraws every row.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.CityAQIData;
import com.ralmedex.utils.ConnectionDetector;

import java.util.HashMap;

public class AqHomeRecyclerAQIDetailsAdapter extends RecyclerView.Adapter<AqHomeRecyclerAQIDetailsAdapter.MyViewHolder> {
    private Activity activity;
    CityAQIData cityAQIData;
    /**
     * Holds one entry per reading key, and only its size is ever read, by getItemCount. A null
     * reading still counts as an entry because HashMap accepts null values.
     */
    HashMap<String, String> listAQIDetails = new HashMap<>();
    /**
     * Public and shared by every bind: each case of the switch sets it for the row being bound,
     * and the block after the switch reads it, so it only has meaning within one onBindViewHolder
     * call.
     */
    public boolean isVisible = false;
    SessionManager sessionManager;
    DbHelper dbHelper;
    ConnectionDetector connectionDetector;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, value, unit;


        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.title_label);
            value = view.findViewById(R.id.title_value);
            unit = view.findViewById(R.id.title_unit);
        }
    }

    public AqHomeRecyclerAQIDetailsAdapter(Activity activity, CityAQIData cityAQIData) {
        // If cityAQIData is null, the first put throws and the catch swallows it, so the map stays
        // empty. getItemCount then reports 1, and only the AQI row, shown as NA, is drawn.
        listAQIDetails.clear();
        try {
            listAQIDetails.put("AQI", cityAQIData.getAqi());
            listAQIDetails.put("PM25", cityAQIData.getPm25());
            listAQIDetails.put("PM10", cityAQIData.getPm10());
            listAQIDetails.put("CO", cityAQIData.getCo());
            listAQIDetails.put("O3", cityAQIData.getO3());
            listAQIDetails.put("NO2", cityAQIData.getNo2());
            listAQIDetails.put("SO2", cityAQIData.getSo2());
            listAQIDetails.put("BC", cityAQIData.getBc());

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cityAQIData = cityAQIData;
        this.activity = activity;
        sessionManager = new SessionManager(activity);
        dbHelper = new DbHelper(activity.getApplicationContext());
        connectionDetector = new ConnectionDetector(activity);
    }

    public void updateRecycler(CityAQIData cityAQIData) {
        // Cleared first so that a null cityAQIData, which fails on the first put, leaves an empty
        // map and shrinks the list to the AQI row instead of keeping the previous eight entries.
        listAQIDetails.clear();
        try {
            listAQIDetails.put("AQI", cityAQIData.getAqi());
            listAQIDetails.put("PM25", cityAQIData.getPm25());
            listAQIDetails.put("PM10", cityAQIData.getPm10());
            listAQIDetails.put("CO", cityAQIData.getCo());
            listAQIDetails.put("O3", cityAQIData.getO3());
            listAQIDetails.put("NO2", cityAQIData.getNo2());
            listAQIDetails.put("SO2", cityAQIData.getSo2());
            listAQIDetails.put("BC", cityAQIData.getBc());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored even when null. Case 0 checks for null itself, while rows 1 to 7 are only
        // requested when all eight puts succeeded.
        this.cityAQIData = cityAQIData;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aqi_details_item_split, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // 0 marks a pollutant row that shows its unit view; only position 0 sets 1, which marks
        // the AQI row whose unit view is hidden after the switch.
        int whichType = 0;
        switch (position) {
            case 0:
                isVisible = true;
                whichType = 1;
                // "-1", like a missing reading, stands for no AQI value and is shown as NA.
                if (cityAQIData == null || cityAQIData.getAqi() == null || cityAQIData.getAqi().equals("-1")) {
                    holder.name.setText("AQI ");
                    holder.value.setText("NA");
                } else {
                    holder.name.setText("AQI ");
                    holder.value.setText(cityAQIData.getAqi());
                }
                break;
            case 1:
                // A missing, empty or "0" reading hides the whole row instead of showing a zero.
                if (TextUtils.isEmpty(cityAQIData.getPm25()) || cityAQIData.getPm25().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.name.setText("PM25");
                    holder.value.setText(cityAQIData.getPm25());
                    holder.unit.setText("ug/m3");
                }
                break;
            case 2:
                // Same rule as PM25: a null, empty or "0" reading collapses the row. Otherwise the
                // name, value and ug/m3 unit are filled in.
                if (TextUtils.isEmpty(cityAQIData.getPm10()) || cityAQIData.getPm10().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.unit.setVisibility(View.VISIBLE);
                    holder.name.setText("PM10");
                    holder.value.setText(cityAQIData.getPm10());
                    holder.unit.setText("ug/m3");
                }
                break;
            case 3:
                if (TextUtils.isEmpty(cityAQIData.getCo()) || cityAQIData.getCo().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.unit.setVisibility(View.VISIBLE);
                    holder.name.setText("CO");
                    holder.value.setText(cityAQIData.getCo());

                    // CO is the only reading labelled in mg/m3; every other pollutant row uses
                    // ug/m3.
                    holder.unit.setText("mg/m3");
                }
                break;
            case 4:
                if (TextUtils.isEmpty(cityAQIData.getO3()) || cityAQIData.getO3().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.unit.setVisibility(View.VISIBLE);
                    holder.name.setText("O3");
                    holder.value.setText(cityAQIData.getO3());
                    holder.unit.setText("ug/m3");
                }
                break;
            case 5:
                if (TextUtils.isEmpty(cityAQIData.getNo2()) || cityAQIData.getNo2().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.unit.setVisibility(View.VISIBLE);
                    holder.name.setText("NO2");
                    holder.value.setText(cityAQIData.getNo2());
                    holder.unit.setText("ug/m3");
                }
                break;
            case 6:
                if (TextUtils.isEmpty(cityAQIData.getSo2()) || cityAQIData.getSo2().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.unit.setVisibility(View.VISIBLE);
                    holder.name.setText("SO2");
                    holder.value.setText(cityAQIData.getSo2());
                    holder.unit.setText("ug/m3");
                }
                break;
            case 7:
                if (TextUtils.isEmpty(cityAQIData.getBc()) || cityAQIData.getBc().equals("0")) {
                    isVisible = false;
                } else {
                    isVisible = true;
                    holder.unit.setVisibility(View.VISIBLE);
                    holder.name.setText("BC");
                    holder.value.setText(cityAQIData.getBc());
                    holder.unit.setText("ug/m3");
                }
                break;
        }
        // Example: position 3 with CO "1.2" leaves isVisible true and whichType 0, so name, value
        // and unit all show. With CO "0", all three are set GONE, so the row's views collapse
        // while the row stays counted in the list.
        if (isVisible && whichType == 0) {
            holder.name.setVisibility(View.VISIBLE);
            holder.value.setVisibility(View.VISIBLE);
            holder.unit.setVisibility(View.VISIBLE);
        } else if (isVisible && whichType == 1) {
            holder.name.setVisibility(View.VISIBLE);
            holder.value.setVisibility(View.VISIBLE);
            holder.unit.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.GONE);
            holder.value.setVisibility(View.GONE);
            holder.unit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Eight rows only when all eight puts in the constructor or updateRecycler completed. If
        // an exception stopped them part way, the map holds fewer entries and the list shows just
        // the AQI row, so rows 1 to 7 are never bound against a null cityAQIData.
        return (listAQIDetails.size() == 8 ? 8 : 1);
    }
}
