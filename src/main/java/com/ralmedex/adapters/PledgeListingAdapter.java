/*
 * Lists pledges with name, count and a check image. Tapping the image flips the pledge's selected
 * flag at once and sends it to the server along with the device id, default city, email and
 * coordinates. On an acknowledged save, the count moves by one, the stored last pledge statement
 * is updated and the list rebinds. Every other outcome, including no connection, an unsuccessful
 * HTTP response, a "false" ack or a network failure, shows a toast and finishes the activity.
 */
package com.ralmedex.adapters;

import android.app.Activity;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.ApiBaseRequest;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.Pledge;
import com.ralmedex.models.ReqPledgeUpdate;
import com.ralmedex.models.ResponsePledgeUpdate;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DialogUtils;

import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * RecyclerView Adapter
 */
public class PledgeListingAdapter extends RecyclerView.Adapter<PledgeListingAdapter.MyViewHolder> {

    private List<Pledge> pledgeList;
    private Activity activity;
    /**
     * When true, a successful save also finishes the hosting activity.
     */
    private boolean isFromCameraActivity;
    SessionManager sessionManager;
    DbHelper dbHelper;
    ConnectionDetector connectionDetector;
    /**
     * Fixed at construction and sent unchanged with every pledge update.
     */
    private final String email;
    private final double latitude;
    private final double longitude;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView pledgeTitle;
        public ImageView pledgeImage;
        public TextView pledgeCount;

        public MyViewHolder(View view) {
            super(view);
            pledgeTitle = view.findViewById(R.id.pledge_title);
            pledgeCount = view.findViewById(R.id.pledge_count);
            pledgeImage = view.findViewById(R.id.img_pledge_icon);
        }
    }


    public PledgeListingAdapter(Activity activity, List<Pledge> pledgeList, boolean isFromCameraActivity, String email,
                                double latitude, double longitude) {
        this.activity = activity;
        sessionManager = new SessionManager(activity);
        dbHelper = new DbHelper(activity.getApplicationContext());
        connectionDetector  = new ConnectionDetector(activity);
        this.pledgeList = pledgeList;
        this.isFromCameraActivity = isFromCameraActivity;
        this.email=email;
        this.latitude=latitude;
        this.longitude=longitude;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pledge_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Pledge pledge = pledgeList.get(position);
        holder.pledgeTitle.setText(pledge.getName());
        // Count is shown as stored, e.g. "12" becomes "12 Pledges".
        holder.pledgeCount.setText(pledge.getCount() +" Pledges");


        if(pledge.isSelected())
            holder.pledgeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.green_check));
        else
            holder.pledgeImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.uncheck));


        // The flag flips before the request, so updatePledge sends the new selection, and the
        // response handler uses it to add or subtract one.
        holder.pledgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pledge.isSelected()) {
                    holder.pledgeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.uncheck));
                    pledge.setSelected(false);
                } else {
                    holder.pledgeImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.green_check));
                    pledge.setSelected(true);
                }

                //Update selection to server and local
                updatePledge(pledge);
            }
        });

        // Shows the full pledge name in a cancelable dialog; returning false reports the long
        // click as not consumed.
        holder.pledgeTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity).setMessage(pledge.getName())
                        .setCancelable(true).show();
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return pledgeList.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateList(List<Pledge> pledgeList) {
        this.pledgeList = pledgeList;
        notifyDataSetChanged();
    }


    /**
     * Sends the pledge's current selection and, on an acknowledged answer, applies the count
     * change and refreshes the stored last statement.
     */
    private void updatePledge(final Pledge pledge) {

        //check for internet connection
        if(connectionDetector.isInternetAvailable()) {

            // Every callback path below stops this progress display first.
            DialogUtils.displayProgress(activity, "Saving your pledge...");
            ApiInterface apiInterface = APICommon.getInstance().create(ApiInterface.class);

            // The device is identified by the system ANDROID_ID read through the application
            // context.
            String deviceId = Settings.Secure.getString(AQI.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ApiBaseRequest<ReqPledgeUpdate> apiBaseRequest = new ApiBaseRequest<>();
            ReqPledgeUpdate request = new ReqPledgeUpdate(deviceId,pledge.getId(),sessionManager.getDefaultCity(),pledge.isSelected(),email,latitude,longitude);
            apiBaseRequest.setData(request);

            Call<ApiBaseResponse<ResponsePledgeUpdate>> responseCall = apiInterface.updatePledge(apiBaseRequest);
            responseCall.enqueue(new Callback<ApiBaseResponse<ResponsePledgeUpdate>>() {

                @Override
                public void onResponse(Call<ApiBaseResponse<ResponsePledgeUpdate>> call, Response<ApiBaseResponse<ResponsePledgeUpdate>> response) {
                    DialogUtils.stopProgressDisplay();

                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            // The stored count must be a decimal string: "12" becomes "13" when
                            // selected and "11" when not.
                            int count;
                            if (pledge.isSelected()) {
                                count = Integer.parseInt(pledge.getCount()) + 1;
                            }else {
                                count = Integer.parseInt(pledge.getCount()) - 1;
                            }
                            pledge.setCount(Integer.toString(count));

                            //Update the stored latest pledge statement
                            if(pledge.isSelected()){
                                sessionManager.setLastPledgeStatement(pledge.getName());
                            }else {
                                // nextInt(max - min + 1) is nextInt(size), so any index of the
                                // list can be drawn.
                                int min = 0;
                                int max = pledgeList.size() - 1;
                                Random r = new Random();
                                int newPosition = r.nextInt(max - min + 1) + min;
                                int selectedCount = 0;
                                int selectedPos = 0;
                                // Counts selected pledges and remembers the last one found. The
                                // pledge just unselected is no longer selected, so it is not
                                // counted.
                                for (int i = 0; i < pledgeList.size(); i++) {
                                    if (pledgeList.get(i).isSelected()) {
                                        selectedCount++;
                                        selectedPos = i;
                                    }
                                }
                                // None selected clears the statement, and exactly one uses that
                                // pledge's name.
                                if (selectedCount == 0) {
                                    sessionManager.setLastPledgeStatement("");
                                } else if (selectedCount == 1) {
                                    sessionManager.setLastPledgeStatement(pledgeList.get(selectedPos).getName());
                                } else {
                                    boolean isFound = false;
                                    // Redraws random indices until one is selected and has a
                                    // different id. With pledges 1 and 3 of five selected, draws
                                    // from 0 to 4 repeat until 1 or 3 comes up.
                                    while (!isFound) {
                                        if (pledgeList.get(newPosition).isSelected() && pledgeList.get(newPosition).getId() != pledge.getId()) {
                                            isFound = true;
                                        } else {
                                            newPosition = r.nextInt(max - min + 1) + min;
                                        }
                                    }
                                    sessionManager.setLastPledgeStatement(pledgeList.get(newPosition).getName());
                                }
                            }

                            // notifyDataSetChanged still runs after finish so the new count and
                            // marks are bound.
                            if (isFromCameraActivity)
                                activity.finish();
                            notifyDataSetChanged();

                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(activity, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }

                // Network or conversion failures also close the activity after the connection
                // error toast.
                @Override
                public void onFailure(Call<ApiBaseResponse<ResponsePledgeUpdate>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                    activity.finish();
                }

            });

        }else {
            // Without a connection no request is sent, and the activity is closed after the toast.
            Toast.makeText(activity, activity.getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }


}
