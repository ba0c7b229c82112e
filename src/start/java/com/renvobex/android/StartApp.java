/*
 * Runs the app's first screens end to end against the stub server and prints what they show. The
 * class setup starts the server and puts its url in the renvobex.server system property. The
 * single test then asks the package manager for the launcher activity, builds it, waits for its
 * ad, prints its visible views, lets its timed step run and prints the activity it started. print
 * walks the view tree depth first and writes one line for each visible text or shown image.
 */
package com.renvobex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvobex.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs the stub server, boots App and the manifest's launcher in Robolectric with
 * renvobex.server pointing at that server, and prints what the first screens show.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass public static void startServer() {
        StubServer server = StubServer.start(0);
        System.setProperty("renvobex.server", server.url());
        System.out.println("stub server: " + server.url());
    }

    @Test public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // The ad arrives from the server and shows after at least 1.5 s.
        View jump = splash.findViewById(R.id.btn_jump);
        ImageView ad = splash.findViewById(R.id.iv_ad);
        // Up to 300 rounds of a 20 ms sleep and a main-looper idle, about 6 s in all. The sleep
        // gives the network thread time to answer and the idle runs what it posted; the screen is
        // printed even if the ad never appears.
        for (int i = 0; i < 300 && (jump.getVisibility() != View.VISIBLE || ad.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(splash);
        // Moves the paused main looper's clock 7 s ahead so the splash's delayed step runs and
        // starts the next activity, which is then read back from the splash's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            if (text.length() > 0 || hint.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "ImageView " + view.getResources().getResourceEntryName(view.getId()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
