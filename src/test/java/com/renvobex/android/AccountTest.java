/*
 * Drives the account screens in Robolectric against the shared stub server: splash, login,
 * registration, password reset, the main screen per role, location reporting, a session the server
 * refuses, and log out. Each test seeds the server and the app's preferences, builds activities
 * and acts on views. It waits for network answers with waitFor or waitForToast, then checks both
 * the screens and the server's maps.
 */
package com.renvobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvobex.android.activities.LoadingActivity;
import com.renvobex.android.activities.login.ChangePasswordActivity;
import com.renvobex.android.activities.login.ForgetPasswordActivity;
import com.renvobex.android.activities.login.LoginActivity;
import com.renvobex.android.activities.login.RegisterActivity;
import com.renvobex.android.base.CacheManager;
import com.renvobex.android.service.BaiduLocationService;
import com.renvobex.android.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Start, log in, register, reset password, main and location, log out. */
@Config(shadows = ShadowPlaces.class)
public class AccountTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefUtils prefs = PrefUtils.getInstance(app);

    /**
     * With an appkey already stored, the splash offers its skip button; pressing it must open the
     * main screen once, and the splash's own timer must not start a second one later.
     */
    @Test public void splashWithAppkeySkipsToMainAtOnce() {
        loggedInUser(phone(), "1");
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final Button jump = splash.findViewById(R.id.btn_jump);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return jump.getVisibility() == View.VISIBLE;
            }
        });
        jump.performClick();
        assertStarted(MainActivity.class);
        assertTrue(splash.isFinishing());
        // Running seven seconds of main-looper time lets any delayed navigation fire; nothing more
        // may be started after the skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void loginOpensMainWithUserAndAlias() {
        final String name = phone();
        server.addUser(name, "654321", "2");
        // Stored credentials prefill the form; the stored password is wrong on purpose, so the
        // first attempt reaches the server and is refused there.
        prefs.putString("username", name);
        prefs.putString("password", "wrong");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.et_phone);
        EditText pwd = login.findViewById(R.id.et_pwd);
        assertEquals(name, phone.getText().toString());
        assertEquals("wrong", pwd.getText().toString());

        click(login, "登录");
        waitForToast("账号或密码错误");
        // These two refusals are asserted right after the click with no wait, so they are raised
        // on the main thread before any request. The empty password is checked while the phone is
        // still filled, then the empty phone.
        pwd.setText("");
        click(login, "登录");
        assertEquals("密码不能不空", ShadowToast.getTextOfLatestToast());
        phone.setText("");
        click(login, "登录");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        phone.setText(name);
        pwd.setText("654321");
        click(login, "登录");
        waitForToast("登录成功");
        assertStarted(MainActivity.class);
        // The stored appkey must name a live server session, and the role and password must come
        // back into the preferences from the successful login.
        assertTrue(server.sessions.containsKey(prefs.getString("appkey")));
        assertEquals("2", prefs.getString("role"));
        assertEquals("654321", prefs.getString("password"));
        assertEquals(name, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
    }

    /**
     * The location fix is simulated before the screen is built, and the server record later holds
     * those coordinates, so registration sends the fix along.
     */
    @Test public void registerWithCodeRoleAndPlaceThenLogIn() {
        final String name = phone();
        fixAt(22.5, 114.1);
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_phone, name);
        click(reg, R.id.btn_send_sms);
        waitForToast("验证码已发送");
        // The stub server keeps each sent code by phone number; the test types that one.
        type(reg, R.id.et_sms_code, server.codes.get(name));
        type(reg, R.id.et_name, "老王");
        type(reg, R.id.et_pwd, "pw1");
        type(reg, R.id.et_again_pwd, "pw1");
        click(reg, R.id.choice_role);
        // Item 0 of the role dialog is shown with the worker label and stored on the server as
        // role "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("工人", ((TextView) reg.findViewById(R.id.tv_role)).getText().toString());
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        click(reg, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        Map<String, Object> user = user(name);
        assertEquals("1", user.get("role"));
        assertEquals("老王", user.get("real_name"));
        assertEquals(22.5, Double.parseDouble(String.valueOf(user.get("lat"))), 1e-6);
        assertEquals(114.1, Double.parseDouble(String.valueOf(user.get("lon"))), 1e-6);
        // Logs in straight against the server to prove the chosen password was stored.
        assertTrue(serverLogin(name, "pw1"));

        click(reg, R.id.tv_read_protocol);
        Intent web = assertStarted(WebBrowserActivity.class);
        assertTrue(web.getStringExtra("url").endsWith("c=Html&a=introduct"));
    }

    /**
     * The checks run in a fixed order, and each toast names the first rule still broken: the phone
     * for the code request, then any empty field, then role, agreement, matching passwords and
     * last the code. Every toast is read right after the click with no wait, so these refusals
     * come before any request.
     */
    @Test public void registerRefusals() {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.btn_send_sms);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.btn_register);
        assertEquals("请填写正确的信息", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_phone, phone());
        type(reg, R.id.et_sms_code, "1");
        type(reg, R.id.et_pwd, "a");
        type(reg, R.id.et_again_pwd, "b");
        click(reg, R.id.btn_register);
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.choice_role);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(reg, R.id.btn_register);
        assertEquals("请先阅读完工友帮协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
        click(reg, R.id.btn_register);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_again_pwd, "a");
        click(reg, R.id.btn_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // the code holds only for the number it was sent to
        String sentTo = phone();
        type(reg, R.id.et_phone, sentTo);
        click(reg, R.id.btn_send_sms);
        waitForToast("验证码已发送");
        type(reg, R.id.et_sms_code, server.codes.get(sentTo));
        // Typing a fresh number after the code was sent to another number must fail the same way.
        type(reg, R.id.et_phone, phone());
        click(reg, R.id.btn_register);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A wrong code, and then the right code under a different number, must both stop the reset;
     * only the number the code was sent to opens the new-password screen.
     */
    @Test public void resetPasswordThenNewOneLogsIn() {
        final String name = phone();
        server.addUser(name, "old", "1");
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_phone, name);
        click(forget, R.id.btn_send_sms);
        waitForToast("验证码已发送");
        type(forget, R.id.et_sms_code, "0");
        click(forget, "下一步");
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_sms_code, server.codes.get(name));
        type(forget, R.id.et_phone, phone());
        click(forget, "下一步");
        assertNull(shadowOf(app).getNextStartedActivity());
        type(forget, R.id.et_phone, name);
        click(forget, "下一步");
        Intent next = assertStarted(ChangePasswordActivity.class);

        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        type(change, R.id.et_new_pwd, "new");
        type(change, R.id.et_again_pwd, "new");
        click(change, R.id.btnFindPwd);
        waitForToast("密码修改成功");
        Intent login = assertStarted(LoginActivity.class);
        // The login screen is started with the clear-task flag, so back cannot return to the reset
        // screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(serverLogin(name, "new"));
        assertFalse(serverLogin(name, "old"));
    }

    /**
     * Role "2" gets two pages and no find-work tab, and role "1" gets three pages and the tab. The
     * second loggedInUser overwrites the stored role before the second screen is built.
     */
    @Test public void mainTabsPerRole() {
        loggedInUser(phone(), "2");
        MainActivity client = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, pager(client).getAdapter().getCount());
        assertEquals(View.GONE, client.findViewById(R.id.renzhaohuo).getVisibility());
        loggedInUser(phone(), "1");
        MainActivity worker = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, pager(worker).getAdapter().getCount());
        assertEquals(View.VISIBLE, worker.findViewById(R.id.renzhaohuo).getVisibility());
    }

    /**
     * The fix is simulated before the main screen starts. The main screen must resolve it to a
     * city, store the city id on the server user and in CacheManager, and then start the location
     * service.
     */
    @Test public void locationFixSetsCityThenServiceSendsPlace() {
        final Map<String, Object> user = loggedInUser(phone(), "1");
        fixAt(22.54, 114.05);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "4".equals(user.get("cityid"));
            }
        });
        assertEquals("4", CacheManager.getInstance().getCityId());
        assertEquals(5, CacheManager.getInstance().getCityLists().size());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BaiduLocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BaiduLocationService.class, service).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "22.54".equals(String.valueOf(user.get("lat")));
            }
        });
        assertEquals("114.05", String.valueOf(user.get("lon")));
        // After a new fix, ten seconds of looper time let the service's timed resend run, and the
        // server must then hold the new latitude.
        fixAt(22.6, 114.1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "22.6".equals(String.valueOf(user.get("lat")));
            }
        });
    }

    /**
     * Another session opened for this user under a different device id makes the app's login check
     * fail. The app must then drop the appkey, show the expired-login toast and open the login
     * screen.
     */
    @Test public void loginCheck403SendsBackToLogin() {
        Map<String, Object> user = loggedInUser(phone(), "1");
        server.openSession(user, "another-device");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return prefs.getString("appkey") == null;
            }
        });
        assertEquals("登录失效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class);
    }

    /**
     * Logging out ends the session on the server and clears the role, but keeps the username and
     * password, which the login form reads to prefill itself.
     */
    @Test public void logOutClearsUserAndOpensLogin() {
        String name = phone();
        loggedInUser(name, "1");
        String appkey = prefs.getString("appkey");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_log_out).performClick();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return prefs.getString("appkey") == null;
            }
        });
        Intent login = assertStarted(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(server.sessions.containsKey(appkey));
        assertNull(prefs.getString("role"));
        assertEquals(name, prefs.getString("username"));
        assertEquals("123456", prefs.getString("password"));
    }

    // ---- helpers ----

    private static String phone() {
        // Gives an 11-digit number from 13000000000 up: a nanoTime ending in 123456789 gives
        // 13123456789. Each call therefore very likely yields a number no earlier test registered
        // on the shared server.
        return String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
    }

    /**
     * A linear search of the server's users by username; the AssertionError fails the test when
     * none matches.
     */
    private Map<String, Object> user(String name) {
        for (Map<String, Object> u : server.users.values()) {
            if (name.equals(u.get("username"))) {
                return u;
            }
        }
        throw new AssertionError("no user " + name);
    }

    /**
     * Posts the form straight to the stub server's login endpoint with a fresh OkHttp client,
     * bypassing the app. A reply containing code 200 counts as success, and any I/O failure fails
     * the test.
     */
    private boolean serverLogin(String name, String pwd) {
        try {
            String body = new OkHttpClient().newCall(new Request.Builder()
                    .url(server.url() + "/api.php?m=Api&c=Login&a=login")
                    .post(new FormBody.Builder().add("username", name).add("password", pwd).build())
                    .build()).execute().body().string();
            return body.contains("\"code\":200");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static android.support.v4.view.ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.container);
    }

    /** Clicks the button showing this text. */
    private static void click(Activity activity, String text) {
        // findViewsWithText matches views whose text contains the given text, ignoring case, so
        // titles may match too. Only the first Button found is clicked, and the main looper then
        // runs what the click posted.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Each call takes the oldest started intent off the application's queue, so the calls must
     * follow the order in which the activities were started.
     */
    private Intent assertStarted(Class<? extends Activity> clazz) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(clazz.getName(), next.getComponent().getClassName());
        return next;
    }
}
