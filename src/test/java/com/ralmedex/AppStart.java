/*
 * Boots the app under Robolectric against a local StubServer on the port taken from base_url. It
 * follows the chain of started activities, building each one from the intent that started it. It
 * then prints the screen the chain settles on and all of that screen's visible text. The server is
 * stopped in finally, so a failing run does not keep holding the port.
 */
package com.ralmedex;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmedex.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (README: mvn test -Dtest=AppStart): the stand-in server with its default data,
 * then SplashActivity, following the activities it starts until one waits for the user, whose
 * name and text are printed. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // The regex keeps the digits after the last colon, so a base_url ending in ":8080/" gives
        // 8080. A base_url with no trailing port is returned whole, and parseInt then throws.
        int port = Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/?$", "$1"));
        StubServer server = StubServer.start("stubs/java/stubserver/default-data.json", port);
        try {
            // Fixes ANDROID_ID before any activity starts, so every run identifies as the same
            // device.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "device-start");
            Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // quiet counts consecutive rounds in which nothing was started. Each round moves the
            // looper clock 100 ms and, when idle, sleeps 50 ms of real time so that network
            // threads can post their answers.
            int quiet = 0;
            // Idles the main looper (moving its clock on) until no activity is started for 3 s.
            while (quiet < 60) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    System.out.println("started: " + next.getComponent().getShortClassName());
                    // The activity is built from the started intent, so the intent's extras reach
                    // it. Later starts are read from this new activity, and quiet restarts at 0 so
                    // it gets a full wait.
                    current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                    quiet = 0;
                } else {
                    quiet++;
                    Thread.sleep(50);
                }
            }
            StringBuilder text = new StringBuilder();
            collectText(current.getWindow().getDecorView(), text);
            System.out.println("screen: " + current.getClass().getSimpleName());
            System.out.println("text: " + text.toString().trim());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that appends the text of every non-empty TextView, followed by " | ". A
     * view that is not VISIBLE is skipped together with its whole subtree, so hidden panels add
     * nothing.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
