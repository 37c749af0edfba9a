/*
 * Lists pledges for this device after first collecting the user's email and current location
 * through a modal dialog. onCreate reads whether the screen came from the camera flow and opens
 * the dialog. The email button launches the Google hint picker; the location button goes through
 * permission, settings and last-location checks. Each successful value increments valuesObtained,
 * and checkAll builds the list screen once both are in, so email, latitude and longitude are
 * already set when they reach the adapter. initializeViews then creates the adapter and fetches
 * pledges, sending a stored device id in place of ANDROID_ID when one exists.
 */
package com.ralmedex.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmedex.AQI;
import com.ralmedex.R;
import com.ralmedex.adapters.PledgeListingAdapter;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.models.ApiBaseResponse;
import com.ralmedex.models.Pledge;
import com.ralmedex.models.PledgeResponse;
import com.ralmedex.retrofit.APICommon;
import com.ralmedex.retrofit.ApiInterface;
import com.ralmedex.utils.ConnectionDetector;
import com.ralmedex.utils.DialogUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class PledgeActivity extends AppCompatActivity {
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private static final String TAG = "PledgeActivity";
    private PlaceAutocompleteFragment autocompleteFragment;
    private RecyclerView recyclerView;
    private String email;
    /**
     * False when the launching intent lacks the IS_FROM_CAMERA extra; passed unchanged to the
     * adapter.
     */
    boolean isFromCameraActivity;
    /**
     * Written only by a successful last-location read; until then both coordinates hold the
     * default 0.0.
     */
    private double longitude;
    private double latitude;

    private ArrayList<Pledge> pledgeListMain = new ArrayList<>();
    private TextView noItem;

    DbHelper dbHelper;
    ConnectionDetector connectionDetector;
    SessionManager sessionManager;


    MaterialButton btnEmail, btnLocation;
    /**
     * Request code for the hint picker; onActivityResult acts only on this code.
     */
    private int RC_HINT = 2000;
    private ProgressBar progressBarEmail, progressBarLocation;

    private RecyclerView mpledgeList;
    private PledgeListingAdapter mPledgeListingAdapter;
    AlertDialog dialog;
    SwipeRefreshLayout mSwipeRefreshLayout;

    PledgeListingAdapter pledgeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
            actionBar.setTitle("I Pledge");
            actionBar.setSubtitle("Let's pledge to make a difference");
        }
        if (getIntent() != null) {
            isFromCameraActivity = getIntent().getBooleanExtra("IS_FROM_CAMERA", false);
        }
        // Views, helpers and the adapter are not created here but wait for checkAll, so nothing
        // that touches the list may run while the dialog is open.
        showDialog();
    }


    private void showDialog() {
        View view = View.inflate(this, R.layout.dialog_email_location, null);
        btnEmail = view.findViewById(R.id.btn_select_email);
        btnLocation = view.findViewById(R.id.btn_select_location);
        progressBarEmail = view.findViewById(R.id.email_progress);
        progressBarLocation = view.findViewById(R.id.location_progress);
        // Not cancelable, so a back press or an outside tap cannot dismiss it; only checkAll
        // closes it.
        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CredentialPickerConfig cpc = new CredentialPickerConfig.Builder()
                        .setShowCancelButton(false)  /* This is the cancel button when hint picker shows up */
                        .setShowAddAccountButton(true) /* This shows the add account button next to hint list. */
                        .build();
                HintRequest hintRequest = new HintRequest.Builder()
                        .setHintPickerConfig(cpc)
                        .setEmailAddressIdentifierSupported(true) /* true returns email address . */
                        .setAccountTypes("https://accounts.google.com")
                        .build();

                // The picker's answer comes back to onActivityResult under RC_HINT.
                PendingIntent intent = Credentials.getClient(PledgeActivity.this).getHintPickerIntent(hintRequest);
                try {
                    startIntentSenderForResult(intent.getIntentSender(),
                            RC_HINT, null, 0, 0, 0);
                    // The button is swapped for a spinner only after the intent starts; if sending
                    // fails, the button stays visible for another try.
                    progressBarEmail.setVisibility(View.VISIBLE);
                    btnEmail.setVisibility(View.GONE);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not start hint picker Intent", e);
                }
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button turns into a spinner while the location is fetched, so a second tap
                // cannot count a second location. A denial or a failed read brings the button back.
                progressBarLocation.setVisibility(View.VISIBLE);
                btnLocation.setVisibility(View.GONE);
                getLocationPermission();


            }
        });
    }

    private void initializeViews() {
        // Runs from checkAll once both values are in. The adapter receives the email and
        // coordinates as they stand at this moment, which is why both must be collected first.
        recyclerView = findViewById(R.id.rv_pledge_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        noItem = findViewById(R.id.tv_no_item);


        sessionManager = new SessionManager(getApplicationContext());
        connectionDetector = new ConnectionDetector(getApplicationContext());

        dbHelper = new DbHelper(getApplicationContext());
        pledgeAdapter = new PledgeListingAdapter(this, pledgeListMain, isFromCameraActivity, email, latitude, longitude);
        recyclerView.setAdapter(pledgeAdapter);
        // On first entry the list is still empty, so pledges are fetched; the other branch only
        // redraws a list already held.
        if (pledgeListMain.size() > 0) {
            updateAdapter();
        } else {
            getPledgesFromApi();
        }
    }

    private void getPledgesFromApi() {
        if (connectionDetector.isInternetAvailable()) {
            DialogUtils.displayProgress(this, "Loading..");
            ApiInterface apiService =
                    APICommon.getInstance().create(ApiInterface.class);
            // Starts from the system ANDROID_ID; a non-empty id stored in the session replaces it.
            String android_id = Settings.Secure.getString(AQI.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!sessionManager.getDeviceId().equals("")) {
                android_id = sessionManager.getDeviceId();
            }
            Call<ApiBaseResponse<PledgeResponse>> call = apiService.getPledges(android_id);
            call.enqueue(new Callback<ApiBaseResponse<PledgeResponse>>() {
                @Override
                public void onResponse(Call<ApiBaseResponse<PledgeResponse>> call, Response<ApiBaseResponse<PledgeResponse>> response) {

                    DialogUtils.stopProgressDisplay();
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getAck().equals("true")) {
                            // Success needs both ack "true" and error code "200". Ack "true" with
                            // any other code shows the message but keeps the screen open.
                            if (response.body().getError().getCode().equals("200")) {
                                PledgeResponse pledgeResponse = response.body().getData();
                                // Replaces the list reference; updateAdapter then hands the new
                                // list to the adapter and toggles the empty-state text.
                                pledgeListMain = pledgeResponse.getPledges();
                                updateAdapter();
                            } else {
                                Toast.makeText(PledgeActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.body() != null && response.body().getAck().equals("false")) {
                            Toast.makeText(PledgeActivity.this, response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(PledgeActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
                        // An HTTP error closes the screen, while a network failure in onFailure
                        // only shows a toast and leaves the list as it was.
                        finish();
                    }

                }

                @Override
                public void onFailure(Call<ApiBaseResponse<PledgeResponse>> call, Throwable t) {
                    DialogUtils.stopProgressDisplay();
                    t.printStackTrace();
                    Toast.makeText(PledgeActivity.this, getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            // Offline, no request is made, and the empty list is shown with its no-item text.
            updateAdapter();
        }
    }


    private void getLocationPermission() {
        // If the permission is already granted, Dexter is skipped and the location is requested
        // directly.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            Dexter.withActivity(this)
                    .withPermission(ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            requestLocation();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Restoring the button after a denial lets the user tap again, which
                            // runs this method once more.
                            Toast.makeText(PledgeActivity.this, "Location Permission is needed", Toast.LENGTH_SHORT).show();
                            progressBarLocation.setVisibility(View.GONE);
                            btnLocation.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Goes on to the system prompt without showing a custom rationale.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * Counts the collected values: one for the email and one for the location. Each source hides
     * its button on success, so the dialog offers no second tap for the same value.
     */
    int valuesObtained = 0;

    // Continues once both the email and the location have been obtained.
    private void checkAll() {
        if (valuesObtained >= 2) {
            dialog.dismiss();
            initializeViews();
        }
    }

    private void updateAdapter() {
        // Must run after initializeViews, because noItem and pledgeAdapter are created there.
        if (pledgeListMain.size() <= 0) {
            noItem.setVisibility(View.VISIBLE);
        } else {
            noItem.setVisibility(View.GONE);
        }
        pledgeAdapter.updateList(pledgeListMain);
    }

    private void requestLocation() {
        // The settings check and the last-location read below both start in this call; the read
        // does not wait for the settings result.
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        SettingsClient client = LocationServices.getSettingsClient(this);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {
                    // The result itself is unused; getResult is called only so that a failed check
                    // is thrown as ApiException.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Shows the system dialog for turning location on, with request
                                // code 100.
                                resolvable.startResolutionForResult(
                                        PledgeActivity.this,
                                        100);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                e.printStackTrace();
                                progressBarLocation.setVisibility(View.GONE);
                                btnLocation.setVisibility(View.VISIBLE);
                                Toast.makeText(PledgeActivity.this, "Something went wrong, Please Retry", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            progressBarLocation.setVisibility(View.GONE);
                            btnLocation.setVisibility(View.VISIBLE);
                            Toast.makeText(PledgeActivity.this, "Something went wrong, Please Retry", Toast.LENGTH_SHORT).show();
                            // Location settings are not satisfied. However, we have no way
                            // to fix the settings so we won't show the dialog.
                            break;
                    }
                }
            }
        });

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            // Checked again because getLastLocation requires the fine-location permission; a
            // SecurityException brings the button back with a retry message.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    // Any non-null fix counts as the location value. This is the
                                    // last known location, not a fresh reading.
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    progressBarLocation.setVisibility(View.GONE);
                                    btnLocation.setVisibility(View.GONE);
                                    valuesObtained++;

                                    checkAll();
                                } else {
                                    progressBarLocation.setVisibility(View.GONE);
                                    btnLocation.setVisibility(View.VISIBLE);
                                    Toast.makeText(PledgeActivity.this, "Could not fetch location, Please Retry", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            progressBarLocation.setVisibility(View.GONE);
            btnLocation.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Something went wrong, Please Retry", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_HINT) {
            // The spinner is hidden for every hint result; the button comes back unless a
            // credential arrived.
            progressBarEmail.setVisibility(View.GONE);
            if (resultCode == RESULT_OK && data != null) {
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (cred != null) {
                    valuesObtained++;
                    btnEmail.setVisibility(View.GONE);
                    // The credential id is taken as the email, since the hint request asked for
                    // email identifiers.
                    email = cred.getId();
                    checkAll();

                } else {
                    btnEmail.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Something went wrong, Please Retry", Toast.LENGTH_SHORT).show();
                }
            } else {
                btnEmail.setVisibility(View.VISIBLE);
                Log.e(TAG, "Hint Read: NOT OK");
                Toast.makeText(this, "Something went wrong, Please Retry", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
