package com.ralmedex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralmedex.activities.MainActivity;
import com.ralmedex.activities.SplashActivity;
import com.ralmedex.app.SessionManager;
import com.ralmedex.database.DbHelper;
import com.ralmedex.retrofit.APICommon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server (default data unless dataFile() says otherwise), on
 * the port of the app's base_url setting, with this device's ANDROID_ID set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /** The device that the default data has cities "2,5" (Mumbai, Bengaluru) selected for. */
    protected static final String KNOWN_DEVICE = "device-1";

    protected Application app;
    protected StubServer server;

    protected String dataFile() {
        return "stubs/java/stubserver/default-data.json";
    }

    protected String deviceId() {
        return KNOWN_DEVICE;
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId());
        String baseUrl = app.getString(R.string.base_url);
        server = StubServer.start(dataFile(), Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/?$", "$1")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (server answers arrive on it), or fails. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Waits for the activity that `from` starts (passing over implicit intents such as permission
     *  requests), checks its class, and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The first-run sync as the app does it: SplashActivity stores the cities and this device's
     *  selections, then routes; returns the intent it routed with. */
    protected Intent syncThroughSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Restarts the server on its port with dataFile()'s data as edit changes it. */
    protected void restartServer(Consumer<JsonObject> edit) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile())),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        Path file = Files.createTempFile("data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        String baseUrl = app.getString(R.string.base_url);
        server = StubServer.start(file.toString(), Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/?$", "$1")));
    }

    /** After the first-run sync, with the coach marks seen: MainActivity's Home, once it has
     *  stored the reading of this device's city and its pages have loaded. */
    protected MainActivity openHome() {
        syncThroughSplash();
        SessionManager session = new SessionManager(app);
        session.setIsSecondTime(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DbHelper db = new DbHelper(app);
        waitUntil(() -> !db.getCityAqi(session.getMyCity()).getAqi().isEmpty());
        settle();
        return main;
    }

    /** Idles until no server call is running and every answer has been handled. */
    protected static void settle() {
        OkHttpClient http = (OkHttpClient) APICommon.getInstance().callFactory();
        do {
            waitUntil(() -> http.dispatcher().runningCallsCount() == 0);
            shadowOf(getMainLooper()).idle();
        } while (http.dispatcher().runningCallsCount() > 0);
    }
}
