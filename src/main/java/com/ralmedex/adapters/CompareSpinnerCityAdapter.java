/*
 * Supplies city names to a list widget through BaseAdapter, one row per City in the list given to
 * the constructor, which is kept by reference. getView inflates a new single-line, white-text row
 * on every call, and a row's id is its position.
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

public class CompareSpinnerCityAdapter extends BaseAdapter {
    ArrayList<City>cities = new ArrayList<>();
    Activity activity;
    /**
     * Shared by every getView call and overwritten by each one, so it holds only the most recently
     * built row's label.
     */
    TextView name;
    public CompareSpinnerCityAdapter(Activity activity,ArrayList<City> cities){
        this.activity = activity;
        this.cities = cities;
    }
    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.compare_spinner_city_item, parent, false);
        name = view.findViewById(R.id.title);
        name.setText(cities.get(position).getName());
        name.setSingleLine(true);
        name.setTextColor(activity.getResources().getColor(R.color.white));
        return view;
    }
}
