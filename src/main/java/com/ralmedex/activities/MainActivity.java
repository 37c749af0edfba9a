/*
 * Hosts the app's main screens behind a navigation drawer and toolbar. Drawer taps and the back
 * button both route through showFragment. It maps ids 1 to 5 to the home, settings, how-to-use,
 * about and FAQ fragments, replaces the content frame, sets toolbar visibility and keeps the
 * drawer's checked item in step. fragmentId holds the screen on show and starts at 0, so the first
 * call from onCreate always goes through and repeat taps later are ignored. Back from any screen
 * other than home returns to home.
 */
package com.ralmedex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralmedex.R;
import com.ralmedex.app.SessionManager;
import com.ralmedex.fragments.AboutFragment;
import com.ralmedex.fragments.FAQFragment;
import com.ralmedex.fragments.HomeFragment;
import com.ralmedex.fragments.HowToUseFragment;
import com.ralmedex.fragments.SettingsFragment;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    private DrawerLayout drawerLayout;
    private Activity mactivity;
    Fragment fragment;
    HomeFragment homeFragment;
    private LinearLayout layoutPopUp;
    private NavigationView navigationView;
    /**
     * Id of the fragment on screen, 1 to 5, or 0 before the first showFragment call.
     */
    private int fragmentId;
    private String TAG="com.AQI.MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mactivity = this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
            actionBar.setElevation(0);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.topbar_logo);
            actionBar.setLogo(R.drawable.topbar_logo);
            actionBar.setTitle("");
        }

        sessionManager=new SessionManager(getApplicationContext());

        // Must run before showFragment, which uses the navigationView assigned here;
        // fragmentManager is likewise set before that first call.
        createDrawerMenu(toolbar);

        fragmentManager = getSupportFragmentManager();


        toolbar.setVisibility(View.VISIBLE);

        showFragment(1);




    }
    private void createDrawerMenu(Toolbar toolbar) {
      drawerLayout = findViewById(R.id.select_vehicle_drawerlayout);
        // Ties the drawer to the toolbar's navigation button; syncState below sets the indicator
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {

        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }
    };
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        navigationView = findViewById(R.id.nav_drawer_menu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Drawers close first, then the tapped item is turned into a fragment id;
                // returning true marks the item as selected.
                drawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {
                    case R.id.menu_home:
                        showFragment(1);
                        break;

                    case R.id.menu_setting:
                        showFragment(2);
                        break;

                    case R.id.menu_how_to_use:
                        showFragment(3);
                        break;

                    case R.id.menu_about:
                        showFragment(4);
                        break;

                    case R.id.menu_faqs:
                        showFragment(5);
                        break;
                }

                return true;
            }
        });

    }

    /**
     * Asking for the screen already shown returns at once, so no transaction is made. Otherwise
     * the back stack is cleared, and the new fragment replaces main_framelayout without being
     * added to the back stack. Only how-to-use hides the toolbar. An id outside 1 to 5 still
     * updates fragmentId but changes nothing on screen.
     */
    public void showFragment(int id){
        if(fragmentId==id){
            return;
        }
        else {
            fragmentId = id;
            Fragment fragment = null;
            switch (id) {
                case 1:
                    clearBackStack();
                    fragment = new HomeFragment();
                    toolbar.setVisibility(View.VISIBLE);
                    navigationView.setCheckedItem(R.id.menu_home);
                    break;

                case 2:
                    clearBackStack();
                    fragment = new SettingsFragment();
                    toolbar.setVisibility(View.VISIBLE);
                    navigationView.setCheckedItem(R.id.menu_setting);

                    break;

                case 3:
                    clearBackStack();
                    fragment = new HowToUseFragment();
                    toolbar.setVisibility(View.GONE);
                    navigationView.setCheckedItem(R.id.menu_how_to_use);
                    break;

                case 4:
                    clearBackStack();
                    fragment = new AboutFragment();
                    toolbar.setVisibility(View.VISIBLE);
                    navigationView.setCheckedItem(R.id.menu_about);
                    break;

                case 5:
                    clearBackStack();
                    fragment = new FAQFragment();
                    toolbar.setVisibility(View.VISIBLE);
                    navigationView.setCheckedItem(R.id.menu_faqs);
                    break;

            }

            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.main_framelayout, fragment)
                        .commit();
            }
        }
    }

    /**
     * Pops the first entry and everything above it, which empties the stack; with no entries
     * nothing happens.
     */
    private void clearBackStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void loadHomeFragment() {
        showFragment(1);
    }

    /**
     * Posts one start of PopUpActivity 12000 ms (twelve seconds) later on the calling thread's
     * looper; each call posts another.
     */
    public void startTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(MainActivity.this,PopUpActivity.class));
            }
        }, 12000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Before Jelly Bean the window fullscreen flag is cleared. Later versions set the system UI
     * visibility to SYSTEM_UI_FLAG_VISIBLE alone, which replaces any other UI flags.
     */
    private void showStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * The mirror of showStatusBar: the window fullscreen flag on old versions, and
     * SYSTEM_UI_FLAG_FULLSCREEN alone on newer ones.
     */
    private void hideStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * On home, default back handling runs. Elsewhere back goes to home first, so two presses from
     * another screen leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (fragmentId == 1) {
            super.onBackPressed();
        } else {
            showFragment(1);
        }
    }


}
