/*
 * Robolectric tests of app start-up. The first test starts the activity the manifest names as
 * launcher and waits for the ad image and skip button. It then advances the main looper's clock
 * and expects the splash to finish after starting LoginActivity, whose screen it then builds. The
 * second test destroys LoadingActivity right after create and checks that no activity is started
 * later.
 */
package com.renvobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvobex.android.activities.LoadingActivity;
import com.renvobex.android.activities.login.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

public class StartTest extends AppTestBase {

    /** The manifest's launcher shows the ad (fetched from the server) with its countdown, then hands over to Login. */
    @Test public void splashHandsOverToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the manifest's launch intent rather than being named here,
        // so the test follows whichever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class
                .forName(launch.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        final Button jump = splash.findViewById(R.id.btn_jump);
        final ImageView ad = splash.findViewById(R.id.iv_ad);
        // The ad comes over the network, so the skip button and image are polled for rather than
        // asserted right after setup.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return jump.getVisibility() == View.VISIBLE && ad.getDrawable() != null;
            }
        });
        assertTrue(jump.getText().toString().endsWith("跳过"));

        // The clock must pass the whole countdown within these seven seconds; with a shorter idle,
        // getNextStartedActivity would still be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("登录", ((TextView) login.findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** A splash left before the ad arrives opens nothing later. */
    @Test public void splashLeftEarlyOpensNothing() {
        // create() followed directly by destroy() leaves the splash before any ad answer can
        // arrive.
        Robolectric.buildActivity(LoadingActivity.class).create().destroy();
        // This waits until the ad request no longer runs, so a late answer has already been
        // delivered before the clock is advanced. Otherwise the null check below could pass only
        // because the answer had not come yet.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The application's shadow is checked, so a start from any context would be seen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
