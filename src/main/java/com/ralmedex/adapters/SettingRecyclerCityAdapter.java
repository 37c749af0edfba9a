/*
 * Binds each City in the given list to one row of the platform's single-line list item, showing
 * its name. The adapter keeps the caller's list object itself, so later changes to that list show
 * once the caller notifies the adapter. The activity argument is not kept.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.models.City;

import java.util.ArrayList;

/**
 * Settings list of the selected cities' names.
 */
public class SettingRecyclerCityAdapter extends RecyclerView.Adapter<SettingRecyclerCityAdapter.MyViewHolder> {

    private ArrayList<City> cities;

    public SettingRecyclerCityAdapter(Activity activityObj, ArrayList<City> cities) {
        this.cities = cities;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position indexes straight into the list, so the list must not shrink between
        // getItemCount and binding without a notify call.
        holder.cityName.setText(cities.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cityName;

        public MyViewHolder(View view) {
            super(view);
            // simple_list_item_1 is itself the text1 TextView, so this lookup returns the row
            // view.
            cityName = view.findViewById(android.R.id.text1);
        }
    }
}
