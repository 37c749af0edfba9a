/*
 * Feeds a City list to an AdapterView, inflating a city_list_item row per position that shows the
 * city's name on a single line.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmedex.R;
import com.ralmedex.models.City;

import java.util.ArrayList;

public class LandingSpinnerCityAdapter extends BaseAdapter {
    /**
     * Holds only the TextView of the most recently built row; each getView call overwrites it.
     */
    TextView name;

    ArrayList<City> cities = new ArrayList<City>();
    Activity activity;

    public LandingSpinnerCityAdapter(Activity activity, ArrayList<City> cities) {
        this.activity = activity;
        this.cities = cities;
    }

    public int getCount() {
        return this.cities.size();
    }

    public Object getItem(int position) {
        return this.cities.get(position);
    }

    /**
     * The id is simply the position, so it changes if the list order changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is not reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View cityRow = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.city_list_item, parent, false);
        this.name = cityRow.findViewById(R.id.title);
        this.name.setText(this.cities.get(position).getName());
        this.name.setSingleLine(true);
        return cityRow;
    }
}
