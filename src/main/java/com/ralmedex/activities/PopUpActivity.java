/*
 * Shows a full-screen pledge prompt and records in the session that it was seen. Tapping the
 * prompt opens PledgeActivity and closes this screen. Pressing back just closes it. Both paths set
 * the shown flag first, so the prompt counts as displayed either way.
 */
package com.ralmedex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralmedex.R;
import com.ralmedex.app.SessionManager;

public class PopUpActivity extends AppCompatActivity {

    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed as the action bar but then hidden, so the prompt fills the
        // screen.
        setSupportActionBar(toolbar);

        toolbar.setVisibility(View.GONE);

        sessionManager = new SessionManager(getApplicationContext());
        RelativeLayout linearLayout = findViewById(R.id.linearLayout_pop_up);
        linearLayout.setVisibility(View.VISIBLE);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.setIsPledgePopUpShown(true);
                Intent intent = new Intent(PopUpActivity.this, PledgeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Records the flag before closing, the same as tapping the prompt, but opens no other
        // screen.
        sessionManager.setIsPledgePopUpShown(true);
        finish();
    }
}
