/*
 * Opens the camera or, when no pledge statement is stored, the pledge screen first, and shows the
 * returned thumbnail under that statement. takePicture picks between the two launches by reading
 * SessionManager. onActivityResult calls takePicture again after the pledge screen returns, so the
 * camera opens only once a statement exists. onResume rereads the statement each time the screen
 * comes back, which picks up one stored while the pledge screen was on top.
 */
package com.ralmedex.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralmedex.R;
import com.ralmedex.app.SessionManager;

/**
 * Takes a picture with the system camera and shows it with the last pledge statement. Without a
 * statement the pledge screen opens first; it finishes after a pledge and the camera follows.
 */
public class CameraActivity extends AppCompatActivity {
    /**
     * Request codes keep the two results apart in onActivityResult; they only need to differ from
     * each other.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_PLEDGE = 2;
    private ImageView photoImage;
    private TextView statementText;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
        }
        sessionManager = new SessionManager(getApplicationContext());
        photoImage = findViewById(R.id.image_photo);
        statementText = findViewById(R.id.text_pledge_statement);
        Button takePictureButton = findViewById(R.id.button_take_picture);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // Only on a first creation, so a recreated screen does not open the camera or the pledge
        // screen a second time.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        // An empty statement means no pledge has been taken; the pledge screen is started with
        // IS_FROM_CAMERA set to true.
        if (sessionManager.getLastPledgeStatement().equals("")) {
            Intent intent = new Intent(this, PledgeActivity.class);
            intent.putExtra("IS_FROM_CAMERA", true);
            startActivityForResult(intent, REQUEST_PLEDGE);
        } else {
            try {
                // The capture intent has no EXTRA_OUTPUT, so the result carries only a small
                // bitmap; with no app to handle it, this screen stays open and shows a toast.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture matches neither branch and leaves the shown picture
        // unchanged.
        if (requestCode == REQUEST_PLEDGE) {
            // The pledge screen sets no result; a stored statement tells that a pledge was made.
            if (!sessionManager.getLastPledgeStatement().equals("")) {
                // If the user leaves the pledge screen without pledging, nothing is launched and
                // this screen keeps whatever it showed.
                takePicture();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            // Without an output file the camera returns a thumbnail in the "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                photoImage.setImageBitmap(photo);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a statement saved by the pledge screen shows as soon as this
        // screen is back in front.
        statementText.setText(sessionManager.getLastPledgeStatement());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts as back, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
