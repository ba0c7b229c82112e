/*
 * Robolectric tests of the Mine tab and the screens it opens, run against the `server` fixture.
 * The tests seed its users, records and files, and afterwards read those back to check what the
 * app sent. Navigation always clicks first and then calls started or open, which take the intent
 * the click produced from the application's queue of started activities. settle drains the OkHttp
 * dispatcher and the main looper, so that server answers have reached the views before asserting.
 * Several tests set the "appkey" preference to "gone" so that the next request is refused, then
 * check that the refusal is shown as a toast.
 */
package com.renvobex.android.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.AppTestBase;
import com.renvobex.android.MainActivity;
import com.renvobex.android.R;
import com.renvobex.android.activities.livefindpeople.WorkerInfoActivity;
import com.renvobex.android.activities.login.LoginActivity;
import com.renvobex.android.activities.mine.AboutActivity;
import com.renvobex.android.activities.mine.CalledPeopleActivity;
import com.renvobex.android.activities.mine.ChangePhoneNumActivity;
import com.renvobex.android.activities.mine.ModifiPwdActivity;
import com.renvobex.android.activities.mine.MyServicedBillActivity;
import com.renvobex.android.activities.mine.QRcodeDownloadActivity;
import com.renvobex.android.activities.mine.ServicePriceActivity;
import com.renvobex.android.activities.peoplefindlive.HomeDemindDetailActivity;
import com.renvobex.android.constant.Const;
import com.renvobex.android.utils.PrefUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;

/** Update, profile, change password, people called, demands served, QR/about/share. */
public class MineTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefUtils prefs = PrefUtils.getInstance(app);

    /**
     * The name gets up to nine digits of nanoTime, e.g. "pf" + 123456789 = "pf123456789". Repeated
     * calls thus give different user names, and the name also serves as the user's phone number
     * (see the phone row and the tel: check).
     */
    private static String tag(String prefix) {
        return prefix + System.nanoTime() % 1000000000L;
    }

    /** Waits until no request is in flight and the answers have reached the screens. */
    private static void settle() {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                Dispatcher d = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
                // The counts are read before idling because running the looper can deliver a
                // callback that starts a new request. The result is true only if the dispatcher is
                // empty both before and after the idle.
                boolean done = d.runningCallsCount() + d.queuedCallsCount() == 0;
                shadowOf(Looper.getMainLooper()).idle();
                return done && d.runningCallsCount() + d.queuedCallsCount() == 0;
            }
        });
    }

    /** Waits for an activity started with that class name or action, passing over the others. */
    private Intent started(final String what) {
        // A one-element array lets the anonymous Callable hand back the match, since it can only
        // capture effectively final locals.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // Each poll removes one intent from the queue, so intents that do not match are
                // dropped for good. Once a match is found the Callable returns true and polls no
                // further.
                Intent i = shadowOf(app).getNextStartedActivity();
                // The match is on action or component class, e.g. started(Intent.ACTION_VIEW)
                // accepts the install intent, whose component is null.
                if (i != null && (what.equals(i.getAction()) || i.getComponent() != null
                        && what.equals(i.getComponent().getClassName()))) {
                    found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Precondition: a click or call must already have started this activity; otherwise started
     * keeps polling an empty queue.
     */
    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type.getName())).setup().get();
    }

    private static MainActivity mineTab(MainActivity main) {
        main.findViewById(R.id.mine).performClick();
        // The idle lets the tab switch run before the Mine views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MainActivity logIn(String name, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, name);
        type(login, R.id.et_pwd, pwd);
        // Login is triggered directly with a null view. The MainActivity that login starts is then
        // built from its intent and switched to the Mine tab.
        login.loginAction(null);
        return mineTab(open(MainActivity.class));
    }

    /**
     * This gives the showing AlertDialog whose negative button carries the "立即更新" label, or null
     * when no such dialog shows.
     */
    private static AlertDialog updateOffer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && "立即更新".equals(((AlertDialog) d)
                    .getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Only a newer version is offered; it is downloaded with progress and handed to the installer. */
    @Test public void updateDownloadsAndInstallsNewerVersionOnly() throws Exception {
        loggedInUser(tag("up"), "1");
        // Each of these version strings is seeded and a fresh MainActivity is settled, so that any
        // offer would have appeared.
        for (String older : new String[] {"1.0", "0.12.0"}) { // the same, and one older part by part
            server.seed.getJSONObject("version").put("version", older);
            Robolectric.buildActivity(MainActivity.class).setup();
            settle();
        }
        // Seeding "2.0" alone triggers nothing; the null check right after confirms that neither
        // earlier version produced an offer.
        server.seed.getJSONObject("version").put("version", "2.0");
        assertNull(updateOffer());

        // The property is set only for this block and cleared in finally, so later tests run
        // without it.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // The download writes to external storage, so that permission is granted before the
            // activity asks.
            shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(new Callable<Boolean>() {
                @Override public Boolean call() {
                    return updateOffer() != null;
                }
            });
            updateOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Intent install = started(Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().endsWith("/renvobex.apk"));
            // The downloaded file's bytes must equal the apk resource byte for byte.
            assertArrayEquals(getClass().getResourceAsStream("/stubserver/Uploads/renvobex.apk").readAllBytes(),
                    Files.readAllBytes(new File(Const.AppFiles.APK_DOWNLOAD_DIR).toPath()));
            // Every ProgressDialog that was shown must have reached 100 and been dismissed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog) {
                    assertEquals(100, ((ProgressDialog) d).getProgress());
                    assertFalse(d.isShowing());
                }
            }
            waitFor(new Callable<Boolean>() {
                @Override public Boolean call() {
                    // Exactly one unbound connection shows that the service bound for the download
                    // was released afterwards.
                    return shadowOf(app).getUnboundServiceConnections().size() == 1;
                }
            });
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    /** The tab shows the logged-in worker; nickname, phone, gender, job type and photo change it. */
    @Test public void profileChangesReachServerTabAndPrefs() throws Exception {
        String name = tag("pf");
        Map<String, Object> me = server.addUser(name, "123456", "1");
        // The user map is edited before login, so the login answer carries these values. For
        // example, sex "2" shows as "女" and job_id "12" shows as "油漆工".
        me.put("age", "30");
        me.put("sex", "2");
        me.put("job_id", "12");
        me.put("price", "50/小时 300/天");
        MainActivity main = logIn(name, "123456");
        // The root view is the whole window, so text() finds the tab's views wherever they sit.
        View tab = main.findViewById(R.id.tv_nickname).getRootView();
        assertEquals(name, text(tab, R.id.tv_nickname));
        assertEquals("30岁", text(tab, R.id.tv_age));
        assertEquals("女", text(tab, R.id.tv_gender));
        assertEquals("油漆工", text(tab, R.id.tv_job_type));
        assertEquals("在线接活", text(tab, R.id.tv_online_status));
        assertEquals("否", text(tab, R.id.tv_package_work));
        assertEquals("50/小时 300/天", text(tab, R.id.tv_service_price));

        // The nickname change is checked in three places: the tab, the server's user map and the
        // preferences.
        changeThroughRow(main, R.id.rl_nickname, "老王");
        assertEquals("老王", text(tab, R.id.tv_nickname));
        assertEquals("老王", me.get("real_name"));
        assertEquals("老王", prefs.getString("real_name"));

        // The phone row starts out showing the user name, because the user was created with the
        // name as phone number.
        View phoneRow = main.findViewById(R.id.rl_phone_number);
        assertEquals(name, text(phoneRow, R.id.tv_phone));
        changeThroughRow(main, R.id.rl_phone_number, "13900001111");
        assertEquals("13900001111", me.get("phone"));
        assertEquals("13900001111", text(phoneRow, R.id.tv_phone));
        // A newly built MainActivity also shows the new number, so the change was stored rather
        // than only written into the old view.
        assertEquals("13900001111", text(mineTab(Robolectric.buildActivity(MainActivity.class).setup().get())
                .findViewById(R.id.rl_phone_number), R.id.tv_phone));

        main.findViewById(R.id.ll_change_gender).performClick();
        // Item 0 of the gender dialog is "男", which the server stores as sex "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitText(tab, R.id.tv_gender, "男");
        assertEquals("1", me.get("sex"));
        assertEquals("1", prefs.getString("sex"));

        main.findViewById(R.id.rl_job_type).performClick();
        // The job-type screen is never built. Its result (job_id "22", job_name "保姆") is fed
        // straight back to the request the row started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("job_id", "22").putExtra("job_name", "保姆"));
        waitText(tab, R.id.tv_job_type, "保姆");
        assertEquals("22", me.get("job_id"));
        assertEquals("保姆", prefs.getString("job_name"));

        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        File photo = new File(app.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Intent crop = cropPicked(main, photo);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must write to a different URI than the picked photo. The last assertion of the
        // test confirms that the original bytes {1, 2, 3} stay unchanged.
        assertNotEquals(crop.getData(), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)); // the picked photo stays
        // No cropper runs here, so the test writes the cropped file itself at the path the app
        // uploads from.
        File cropped = new File(Const.AppFiles.CROP_HEADER_IMAGE, "header.jpg");
        Files.write(cropped.toPath(), new byte[]{4, 5});
        // The old image value is kept so that the wait below can tell the new upload apart from
        // what the preferences held before.
        final String oldImg = (String) me.get("img");
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return prefs.getString("img") != null && !prefs.getString("img").endsWith(oldImg);
            }
        });
        assertTrue(prefs.getString("img").endsWith((String) me.get("img")));
        // server.files maps the stored image name to the uploaded bytes, which must be the cropped
        // {4, 5}.
        assertArrayEquals(new byte[]{4, 5}, server.files.get(me.get("img")));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(photo.toPath()));
        prefs.putString("appkey", "gone"); // an upload the server refuses shows its answer
        shadowOf(main).receiveResult(cropPicked(main, photo), Activity.RESULT_OK, null);
        waitForToast("登录已失效，请重新登录");
    }

    /** Picks the photo from the gallery for the header photo; gives the crop that then opens. */
    private static Intent cropPicked(MainActivity main, File photo) {
        // Flow: header row, then the gallery button in the dialog, then a pick result with the
        // photo under SELECTED_PHOTOS. The intent returned is the crop that the app starts for
        // result after the pick.
        main.findViewById(R.id.ll_change_header).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_loca_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Opens the change screen from that row, refuses an empty value, then saves the new one. */
    private static void changeThroughRow(MainActivity main, int row, String value) {
        // Nickname and phone rows both open ChangePhoneNumActivity, using the intent the row
        // started for result.
        main.findViewById(row).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        final Activity change = Robolectric.buildActivity(ChangePhoneNumActivity.class, request).setup().get();
        // Saving before any typing must be refused locally with a toast.
        change.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("您还未修改信息", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_info, value);
        change.findViewById(R.id.toolbar_right_text).performClick();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The change screen finishes only once the save has gone through. Only then does
                // its result intent exist to pass back.
                return change.isFinishing();
            }
        });
        // The same request intent is passed back so that the result reaches main under the request
        // code the row used.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(change).getResultIntent());
    }

    /** The profile's refusals: an empty nickname, one over ten characters, a price beyond its digits. */
    @Test public void profileRefusesEmptyLongNameAndLongPrice() {
        Map<String, Object> me = loggedInUser(tag("pr"), "1");
        Activity change = Robolectric.buildActivity(ChangePhoneNumActivity.class,
                new Intent().putExtra("change_type", 4)).setup().get();
        change.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("您还未修改信息", ShadowToast.getTextOfLatestToast());
        // Eleven characters are typed, and the field keeps only the first ten.
        type(change, R.id.et_info, "一二三四五六七八九十一");
        assertEquals("一二三四五六七八九十", text(change.getWindow().getDecorView(), R.id.et_info));
        prefs.putString("appkey", "gone"); // a save the server refuses shows its answer
        change.findViewById(R.id.toolbar_right_text).performClick();
        waitForToast("登录已失效，请重新登录");

        Activity price = Robolectric.buildActivity(ServicePriceActivity.class).setup().get();
        type(price, R.id.et_hour_price, "100");
        type(price, R.id.et_day_price, "300");
        // The hour and day prices are refused with a toast before any save.
        price.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("价格超过了哦", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither screen finishes, and the price in the server's user map is still the empty
        // string it started with.
        assertFalse(change.isFinishing() || price.isFinishing());
        assertEquals("", me.get("price"));
    }

    /**
     * No old password or a differing confirmation is refused; a wrong old one shows the
     * server's answer; the new one then logs in.
     */
    @Test public void changedPasswordLogsIn() {
        String name = tag("pw");
        Map<String, Object> me = loggedInUser(name, "2");
        // The password screen is reached through the Mine tab's row and then opened from the
        // intent that the row started.
        mineTab(Robolectric.buildActivity(MainActivity.class).setup().get())
                .findViewById(R.id.ll_change_pwd).performClick();
        final Activity a = open(ModifiPwdActivity.class);
        type(a, R.id.et_new_pwd, "abc123");
        type(a, R.id.et_again_pwd, "abc123");
        click(a, R.id.btn_confirm);
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old_pwd, "123456");
        // A confirmation that differs from the new password leaves the latest toast text
        // unchanged, the screen open and the server's password at "123456".
        type(a, R.id.et_again_pwd, "abc124");
        click(a, R.id.btn_confirm);
        settle();
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("123456", me.get("password"));
        // A wrong old password does reach the server, and its answer "原密码错误" is shown.
        type(a, R.id.et_old_pwd, "654321");
        type(a, R.id.et_again_pwd, "abc123");
        a.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old_pwd, "123456");
        a.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertTrue(a.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in again with the new password must get as far as MainActivity, since logIn
        // waits for that start.
        assertNotNull(logIn(name, "abc123"));
    }

    /**
     * This stores one history record under its id, tied to the user's id. The given key/value
     * names what the record points at, and addtime orders the records.
     */
    private static void record(Map<String, Map<String, Object>> records, String id, Map<String, Object> me,
                               String key, Object value, long time) {
        Map<String, Object> r = new HashMap<>();
        r.put("id", id);
        r.put("user_id", me.get("id"));
        r.put(key, value);
        r.put("addtime", time);
        records.put(id, r);
    }

    private static void waitCount(final RecyclerView list, final int n) {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        });
    }

    /** A history screen of 12 records: the newest 10, then the rest on a pull past the end. */
    private static RecyclerView pages(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitCount(list, 10);
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_layout)).onNestedScroll(list, 0, 0, 0, 40);
        waitCount(list, 12);
        return list;
    }

    /** A long press asks, and deleting takes the row off the list and the record off the server. */
    private static void deleteFirst(RecyclerView list, Map<String, Map<String, Object>> records, String id) {
        // A long press on row 0 must ask for confirmation before deleting.
        row(list, 0).performLongClick();
        assertEquals("确认删除吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After the confirm, the list goes from 12 to 11, and the record's id must be gone from
        // the server map.
        waitCount(list, 11);
        assertFalse(records.containsKey(id));
    }

    /** A client's called workers page, open the worker, call and delete. */
    @Test public void calledPeoplePageOpenCallAndDelete() {
        String name = tag("cp");
        Map<String, Object> me = loggedInUser(name, "2");
        String newest = null;
        synchronized (server) {
            // Twelve workers are seeded, each with a call record whose addtime is its index. Index
            // 11 is therefore the newest and heads the list, and newest holds its worker id.
            for (int i = 0; i < 12; i++) {
                newest = (String) server.addUser(name + "w" + i, "123456", "1").get("id");
                record(server.userCalls, name + i, me, "worker_id", newest, i);
            }
        }
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The job-type row is hidden for this user, made with type "2".
        assertEquals(View.GONE, main.findViewById(R.id.rl_job_type).getVisibility());
        main.findViewById(R.id.rl_called_people).performClick();
        Activity called = open(CalledPeopleActivity.class);
        RecyclerView list = pages(called);
        assertEquals(name + "w11", text(row(list, 0), R.id.tv_name));

        row(list, 0).performClick();
        assertEquals(newest, started(WorkerInfoActivity.class.getName()).getStringExtra("worker_id"));
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        // The phone icon asks first. The dialog's title is the worker's name, which is also the
        // worker's phone number.
        row(list, 0).findViewById(R.id.iv_phone).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals(name + "w11", text(call.getWindow().getDecorView(), R.id.title));
        call.findViewById(R.id.ok).performClick();
        // The call intent dials the worker's name, which serves as the phone number.
        assertEquals("tel:" + name + "w11", started(Intent.ACTION_CALL).getDataString());
        deleteFirst(list, server.userCalls, name + 11);
        prefs.putString("appkey", "gone"); // a refresh the server refuses leaves no stale rows
        ((TwinklingRefreshLayout) called.findViewById(R.id.refresh_layout)).onRefresh();
        waitForToast("登录已失效，请重新登录");
        // After the refused refresh the list shows no rows.
        assertEquals(0, list.getChildCount());
    }

    /** A worker's served demands page, open the demand and delete. */
    @Test public void servicedBillsPageOpenAndDelete() {
        String name = tag("sb");
        Map<String, Object> me = loggedInUser(name, "1");
        // The demands belong to a separate client user; this user, made with type "1", only has
        // served them.
        Map<String, Object> client = server.addUser(name + "c", "123456", "2");
        String newest = null;
        synchronized (server) {
            for (int i = 0; i < 12; i++) {
                // Each demand gets a served record with addtime i, so demand "d11" is the newest
                // and heads the list.
                newest = (String) server.addDemand(client, name + "d" + i, "12").get("work_id");
                record(server.workCalls, name + i, me, "work_id", newest, i);
            }
        }
        mineTab(Robolectric.buildActivity(MainActivity.class).setup().get())
                .findViewById(R.id.rl_service_bill).performClick();
        RecyclerView list = pages(open(MyServicedBillActivity.class));
        assertEquals(name + "d11", text(row(list, 0), R.id.tv_title));
        row(list, 0).performClick();
        assertEquals(newest, started(HomeDemindDetailActivity.class.getName()).getStringExtra("worker_id"));
        deleteFirst(list, server.workCalls, name + 11);
    }

    /** The QR code screen and About show the version; share hands title, text and link on. */
    @Test public void qrcodeAboutAndShare() {
        loggedInUser(tag("qr"), "2");
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.ll_qrcode_download).performClick();
        Activity qr = open(QRcodeDownloadActivity.class);
        // The QR screen shows the same "v1.0" that About shows further down.
        assertEquals("v1.0", text(qr.getWindow().getDecorView(), R.id.tv_version));
        final ImageView code = qr.findViewById(R.id.iv_qrcode);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return code.getDrawable() instanceof TransitionDrawable; // from the placeholder to the server's image
            }
        });
        main.findViewById(R.id.ll_about).performClick();
        Activity about = open(AboutActivity.class);
        assertEquals("找活找人", text(about.getWindow().getDecorView(), R.id.tv_app_name));
        assertEquals("v1.0", text(about.getWindow().getDecorView(), R.id.tv_version));

        main.findViewById(R.id.ll_share_app).performClick();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("找活找人", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the share_text string and the download link, joined by one space.
        assertEquals(app.getString(R.string.share_text) + " http://www.jobs-app.example/api.php?m=api&c=Html&a=download",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Polls until the view shows the value, for updates that appear only after a server answer.
     */
    private static void waitText(final View root, final int id, final String value) {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return value.equals(text(root, id));
            }
        });
    }
}
