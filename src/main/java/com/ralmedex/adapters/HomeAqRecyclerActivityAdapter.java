/*
 * Shows a list of Activities in a RecyclerView, one row per entry. Rows whose status is the string
 * "true" show the entry's icon, loaded through Glide, and a tick or close mark; all other rows
 * collapse. The mark depends on whether an entry with the same id is in the second, doable list.
 * Both lists are held by reference and swapped together by the update method, which rebinds every
 * row.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.ralmedex.R;
import com.ralmedex.models.Activities;

import java.util.ArrayList;

public class HomeAqRecyclerActivityAdapter extends RecyclerView.Adapter<HomeAqRecyclerActivityAdapter.MyViewHolder> {

    /**
     * Both lists start empty, so the two-argument constructor leaves no doable entries and every
     * visible row shows the close mark.
     */
    private ArrayList<Activities> activitiesArrayList = new ArrayList<>();
    private ArrayList<Activities> doAbleActivityIdsList = new ArrayList<>();
    private Activity activityObj;

    public HomeAqRecyclerActivityAdapter(Activity activityObj, ArrayList<Activities> activitiesArrayList) {
        this.activityObj = activityObj;
        this.activitiesArrayList = activitiesArrayList;

    }
    public HomeAqRecyclerActivityAdapter(Activity activityObj, ArrayList<Activities> activitiesArrayList, ArrayList<Activities> doAbleActivityIds) {
        this.activityObj = activityObj;
        this.activitiesArrayList = activitiesArrayList;
        this.doAbleActivityIdsList = doAbleActivityIds;

    }

    /**
     * Replaces both list references and calls notifyDataSetChanged, so every visible row is
     * rebound; no per-item change is worked out.
     */
    public void updateAqRecyclerActivityAdapter(ArrayList<Activities> activitiesArrayList, ArrayList<Activities> doAbleActivityIds) {
        this.activitiesArrayList = activitiesArrayList;
        this.doAbleActivityIdsList = doAbleActivityIds;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_activity_rv_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Activities activities = activitiesArrayList.get(position);
        // Status must be non-null, and only the exact string "true" shows the row, so "True" or
        // "false" both hide it.
        if (activities.getStatus().equals("true")) {

            // Visibility is set in both branches because a recycled holder may still be GONE from
            // an earlier hidden row.
            holder.frameLayout.setVisibility(View.VISIBLE);

            loadImageWithGlide(activityObj,activities.getIcon(),holder.activityIcon);

            // The close mark is set first and every non-matching entry before a match sets it
            // again, and the first match sets the tick and stops, so the final icon is the tick
            // if any id matches and the close mark otherwise, also with an empty doable list.
            holder.checkImage.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.close));
            for (int i = 0; i < doAbleActivityIdsList.size(); i++) {

                // Ids are compared with equals, so a match needs equal values, not the same
                // object.
                if (doAbleActivityIdsList.get(i).getId().equals(activities.getId())) {
                    holder.checkImage.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.tick));
                    break;
                } else {
                    holder.checkImage.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.close));
                }
            }
        } else {
            // A hidden row still counts in getItemCount and keeps its adapter position; it only
            // takes no space.
            holder.frameLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return activitiesArrayList.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView activityIcon,checkImage;
        FrameLayout frameLayout;

        public MyViewHolder(View view) {
            super(view);
            activityIcon = view.findViewById(R.id.home_aq_rv_activities_img);
            checkImage = view.findViewById(R.id.home_aq_rv_activities_img_check);
            frameLayout=view.findViewById(R.id.rl_1_home_aq);
        }
    }

    //Glide image loading method
    public static void loadImageWithGlide(Context context, String url, ImageView imageView)
    {
        // A null or empty url returns before Glide runs, so a recycled ImageView keeps whatever it
        // showed before. Otherwise the loading drawable shows while the image is fetched and again
        // on error, and the image is scaled with fitCenter.
        try
        {
            if(TextUtils.isEmpty(url))
                return;
            Glide.with(context).load(url).
                    priority(Priority.IMMEDIATE).
                    placeholder(R.drawable.loading).
                    fitCenter().
                    skipMemoryCache(false).
                    error(R.drawable.loading).
                    into(imageView);
        }
        catch (Exception e)
        {
            // The failure is only logged under the tag imgloaderror and printed, and the row still
            // binds.
            Log.e("imgloaderror",e.getMessage().toString());
            e.printStackTrace();
        }
    }
}
