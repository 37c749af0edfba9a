/*
 * Shows one tile per CityAQIData with the AQI number, a city name looked up by city id in a map,
 * and a border colour. That colour comes from the first suggestion's colour code or, when there is
 * none, from the AQI band. The tile of the selected city gets a highlight background, and taps are
 * passed to a listener with the bound position. The update method swaps the data list, the name
 * map and the selected city together, then rebinds all rows.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.R;
import com.ralmedex.models.City;
import com.ralmedex.models.CityAQIData;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAqRecyclerCityAdapter extends RecyclerView.Adapter<HomeAqRecyclerCityAdapter.MyViewHolder> {

    private ArrayList<CityAQIData> citiesAqiDataArrayList = new ArrayList<>();
    private Activity activityObj;
    City selectedCity;
    /**
     * Static, so one listener is shared by every instance of this adapter, and setting it on any
     * instance replaces it for all. It must be set before a tile is tapped.
     */
    private static ClickListener clickListener;

    /**
     * selectedCity must be non-null, since binding calls getId on it for every row.
     */
    public HomeAqRecyclerCityAdapter(Activity activityObj, ArrayList<CityAQIData> citiesAqiDataArrayList, HashMap<String, String> citymap, City selectedCity) {
        this.activityObj = activityObj;
        this.citiesAqiDataArrayList = citiesAqiDataArrayList;
        this.selectedCity = selectedCity;
        this.cityMap = citymap;
    }

    public void updateAqRecyclerCityAdapter(ArrayList<CityAQIData> citiesAqiDataArrayList, HashMap<String, String> citymap, City selectedCity) {
        this.citiesAqiDataArrayList = citiesAqiDataArrayList;
        this.selectedCity = selectedCity;
        this.cityMap = citymap;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_scrolled_item, parent, false);
        return new MyViewHolder(itemView);
    }
    /**
     * Maps city id to display name; the constructor and the update method replace this empty
     * default.
     */
    private HashMap<String, String> cityMap = new HashMap<>();

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        CityAQIData data = citiesAqiDataArrayList.get(position);

        // Both branches set a colour because recycled holders may carry the highlight from another
        // city.
        if (data.getCity_id().equals(selectedCity.getId())) {
            holder.scrollLinearLayout.setBackgroundColor(activityObj.getResources().getColor(R.color.selected_city_bg_color));
        } else {
            holder.scrollLinearLayout.setBackgroundColor(activityObj.getResources().getColor(android.R.color.transparent));
        }

        // An empty AQI string gives 0, and a non-numeric one such as "abc" throws, is caught and
        // also leaves 0, so that tile reads 0 in the good band.
        int aqi = 0;
        try {
            String aqiText = data.getAqi();
            aqi = aqiText.equals("") ? 0 : Integer.valueOf(aqiText);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String displayAqi = "";

        // A negative value reads "NA"; it also fails every band test below, so "-1" gets the
        // severe colour.
        if (aqi < 0)
            displayAqi = "NA";
        else
            displayAqi = "" + aqi;
        holder.aqValue.setText(displayAqi);

        // A missing or empty name shows "----" instead.
        String cityName = cityMap.get(data.getCity_id());
        if (cityName != null && !cityName.isEmpty()) {
            holder.aqCity.setText(cityName);
        } else {
            holder.aqCity.setText("----");
        }
        holder.aqCity.setTextColor(Color.WHITE);
        // Any exception while reading the first suggestion, such as an empty list, leaves
        // colorCode empty. Stripping "#" lets both "#FF0000" and "FF0000" parse once the prefix is
        // added back.
        String colorCode = "";
        try {
            colorCode = data.getSuggestionses().get(0).getColor_code();
            if (colorCode != null) {
                colorCode = colorCode.replace("#", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 stands for no server colour; a parse failure leaves it, and so does a code such as
        // "00000000" whose int value is 0, which then falls back to the band colour.
        int intColor = 0;
        try {
            if (colorCode != null && !colorCode.equals("")) {
                intColor = Color.parseColor("#" + colorCode);
            }
        } catch (Exception e) {
        }
        // Bands: 0-50 good, 51-100 satisfactory, 101-150 moderate, 151-200 poor, 201-300 very
        // poor, else severe. A parsed non-zero colour overrides the band, so 120 with no code is
        // moderate, but 120 with "FF0000" is red.
        if (aqi >= 0 && aqi <= 50) {
            setBackground(holder.container, intColor == 0 ? activityObj.getResources().getColor(R.color.good) : intColor, android.R.color.transparent);
        } else if (aqi > 50 && aqi <= 100) {
            setBackground(holder.container, intColor == 0 ? activityObj.getResources().getColor(R.color.satisfactory) : intColor, android.R.color.transparent);
        } else if (aqi > 100 && aqi <= 150) {
            setBackground(holder.container, intColor == 0 ? activityObj.getResources().getColor(R.color.moderate) : intColor, android.R.color.transparent);
        } else if (aqi > 150 && aqi <= 200) {
            setBackground(holder.container, intColor == 0 ? activityObj.getResources().getColor(R.color.poor) : intColor, android.R.color.transparent);
        } else if (aqi > 200 && aqi <= 300) {
            setBackground(holder.container, intColor == 0 ? activityObj.getResources().getColor(R.color.very_poor) : intColor, android.R.color.transparent);
        } else {
            setBackground(holder.container, intColor == 0 ? activityObj.getResources().getColor(R.color.severe) : intColor, android.R.color.transparent);
        }


        // The position is fixed at bind time; every update calls notifyDataSetChanged, which
        // rebinds and refreshes it.
        holder.scrollLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return citiesAqiDataArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView aqValue;
        private TextView aqCity;
        private LinearLayout container;
        private LinearLayout scrollLinearLayout;

        public MyViewHolder(View view) {
            super(view);
            aqValue = view.findViewById(R.id.text_AQ_thumbnail_value);
            aqCity = view.findViewById(R.id.text_aq_thumbnal_city);
            container = view.findViewById(R.id.city_scrolled_item_ll_AQ_container);
            scrollLinearLayout = view.findViewById(R.id.scroll_ll);

        }
    }

    /**
     * colorBorder is already a colour int, while colorBg is a resource id resolved here. If the
     * view's background is not a GradientDrawable, the cast throws, the exception is caught, and
     * the tile keeps its old look. The stroke width is dim_3 converted to pixels.
     */
    private void setBackground(View view, int colorBorder, int colorBg) {
        try {
            GradientDrawable bgShape = (GradientDrawable) view.getBackground();
            int strokeWidth = (int) activityObj.getResources().getDimension(R.dimen.dim_3);
            bgShape.setStroke(strokeWidth, colorBorder);
            bgShape.setColor(activityObj.getResources().getColor(colorBg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ClickListener {
        void onItemClick(int position);
    }

    /**
     * Writes the static field, so this affects every instance of the adapter.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        HomeAqRecyclerCityAdapter.clickListener = clickListener;
    }
}
