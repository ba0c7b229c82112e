package com.renvobex.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvobex.android.utils.PrefUtils;
import com.renvobex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the stub server once and points the app at it (renvobex.server) before App is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("renvobex.server", server.url());
        }
    }

    /** PrefUtils keeps the first test's preferences for the whole run: each test starts with none. */
    @Before public void clearPrefs() {
        PrefUtils.getInstance(RuntimeEnvironment.getApplication()).removeAll();
    }

    /** Every API call the test made went out over https (App's setting then sent it to the stub). */
    @After public void apiCallsUseHttps() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("renvobex")) {
            if (item.msg.startsWith("request: ") && item.msg.contains("/api.php?")) {
                assertTrue(item.msg, item.msg.startsWith("request: POST https://"));
            }
        }
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long fixTime;

    /** A new location fix, with the location permissions granted. */
    protected static void fixAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(++fixTime);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and runs what the click posted. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row shown for that adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A registered user of the given role ("1" worker, "2" client), logged in on this device. */
    protected static Map<String, Object> loggedInUser(String username, String role) {
        Map<String, Object> user = server.addUser(username, "123456", role);
        String appkey = server.openSession(user, com.renvobex.android.utils.DeviceUtils
                .getDeviceId(RuntimeEnvironment.getApplication()));
        PrefUtils prefs = PrefUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("appkey", appkey);
        prefs.putString("id", String.valueOf(user.get("id")));
        prefs.putString("username", username);
        prefs.putString("password", "123456");
        prefs.putString("role", role);
        return user;
    }
}
