/*
 * Lists Activities for a settings screen with name, Glide-loaded icon and a tick or close mark
 * taken from each entry's status string. Tapping an icon toggles that status in place on the model
 * object, but only while the session's notification status is on. The toggle changes only the
 * objects in the held list; the update method swaps in a new list and rebinds every row.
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

public class SettingRecyclerActivityAdapter extends RecyclerView.Adapter<SettingRecyclerActivityAdapter.MyViewHolder> {

    private ArrayList<Activities> activitiesArrayList = new ArrayList<>();
    private Activity activityObj;
    SessionManager sessionManager;
    DbHelper dbHelper;

    public SettingRecyclerActivityAdapter(Activity activityObj, ArrayList<Activities> activitiesArrayList) {
        this.activityObj = activityObj;
        this.activitiesArrayList = activitiesArrayList;
        // SessionManager is read on every tap to decide whether the toggle is allowed.
        sessionManager = new SessionManager(activityObj);
        dbHelper =new DbHelper(activityObj);
    }

    public void updateSettingRecyclerActivityAdapter(ArrayList<Activities> activitiesArrayList) {
        this.activitiesArrayList = activitiesArrayList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_recycler_activity_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Activities activities =activitiesArrayList.get(position);

        holder.activityName.setText(activities.getName());
        loadImageWithGlide(activityObj,activities.getIcon(),holder.activityIcon);
        // Only the exact string "true" shows the tick; any other status shows the close mark.
        if (activities.getStatus().equals("true")) {
            holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.tick));
        } else {
            holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.close));
        }

        // "true" becomes "false", and any other value, e.g. "", becomes "true". With notifications
        // off, a tap changes nothing.
        holder.activityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sessionManager.getNotificationStatus()) {
                    String status = activities.getStatus().equals("true") ? "false" : "true";
                    activities.setStatus(status);
                    if (status.equals("true")) {
                        holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.tick));
                    }else{
                        holder.checkIcon.setImageDrawable(activityObj.getResources().getDrawable(R.drawable.close));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activitiesArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView activityName;
        public ImageView activityIcon, checkIcon;

        public MyViewHolder(View view) {
            super(view);
            activityName = view.findViewById(R.id.setting_rv_activities_tv);
            // Text colour is forced to white once, when each row is created.
            activityName.setTextColor(Color.WHITE);
            activityIcon = view.findViewById(R.id.setting_rv_activities_img);
            checkIcon = view.findViewById(R.id.setting_rv_activities_img_check);

        }
    }
    //Glide image loading method
    public static void loadImageWithGlide(Context context, String url, ImageView imageView)
    {
        // A null or empty url returns before Glide runs, so a recycled icon keeps its previous
        // image. The loading drawable is both the placeholder and the error image, and exceptions
        // are only printed.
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
            e.printStackTrace();
        }
    }
}
