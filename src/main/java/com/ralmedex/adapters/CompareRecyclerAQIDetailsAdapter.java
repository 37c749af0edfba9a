/*
 * Shows a list of activities, each row with an icon loaded through Glide, its name in white and a
 * tick or close mark. Rows come from allActivitiesArrayList, which also sets the item count.
 * activitiesArrayList, filled by the constructor and updateRecycler, only decides the mark: a row
 * gets the tick when its id appears there. updateRecycler therefore changes which rows are ticked
 * and redraws them all.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.Activities;

import java.util.ArrayList;

public class CompareRecyclerAQIDetailsAdapter extends RecyclerView.Adapter<CompareRecyclerAQIDetailsAdapter.MyViewHolder> {
    private Activity activityObj;
    private ArrayList<Activities> activitiesArrayList = new ArrayList<>();
    /**
     * Source of every bound row and of getItemCount; activitiesArrayList only decides each row's
     * mark.
     */
    private ArrayList<Activities> allActivitiesArrayList = new ArrayList<>();
    SessionManager sessionManager;
    DbHelper dbHelper;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView activityName;
        public ImageView activityIcon;
        public ImageView checkIcon;


        public MyViewHolder(View view) {
            super(view);
            activityName = view.findViewById(R.id.setting_rv_activities_tv);
            activityName.setTextColor(Color.WHITE);
            activityIcon = view.findViewById(R.id.setting_rv_activities_img);
            checkIcon = view.findViewById(R.id.setting_rv_activities_img_check);
        }
    }

    public CompareRecyclerAQIDetailsAdapter(Activity activityObj, ArrayList<Activities> activitiesArrayList) {
        this.activityObj = activityObj;
        // The caller's list is copied, so clearing it here never empties the caller's.
        this.activitiesArrayList = new ArrayList<>(activitiesArrayList);
        sessionManager = new SessionManager(activityObj);
        dbHelper = new DbHelper(activityObj);
    }

    public void updateRecycler(ArrayList<Activities> activitiesArrayList) {
        // Only the adapter's own copy is emptied and refilled; the caller's list is left as it is.
        this.activitiesArrayList.clear();
        this.activitiesArrayList.addAll(activitiesArrayList);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.compare_activities_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The row's activity comes from the full list, and its id is then looked up in
        // activitiesArrayList to choose the mark.
        final Activities activities = allActivitiesArrayList.get(position);
        loadImageWithGlide(activityObj, allActivitiesArrayList.get(position)
                .getIcon(), holder.activityIcon);
        holder.activityName.setText(allActivitiesArrayList.get(position).getName());
        // Close unless an id matches; the loop stops at the first match, so a later non-matching
        // entry cannot replace the tick with close. A recycled row keeps no mark of its own.
        holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.close));
        for (int i = 0; i < activitiesArrayList.size(); i++) {
            if (activitiesArrayList.get(i).getId().equals(activities.getId())) {
                holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.tick));
                break;
            } else {
                holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.close));
            }
        }


    }


    /**
     * A null or empty path returns at once and leaves whatever image the recycled view already
     * shows. Otherwise Glide shows the loading drawable while fetching and also on error, and any
     * exception thrown here is only printed.
     */
    public static void loadImageWithGlide(Context context, String imagePath, ImageView imageView) {

        try {

            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            Glide.with(context).load(imagePath).priority(Priority.IMMEDIATE).placeholder
                    (R.drawable.loading).fitCenter().skipMemoryCache(false).error(R
                    .drawable.loading).into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return allActivitiesArrayList.size();
    }
}
