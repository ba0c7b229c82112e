/*
 * Drives the worker list, the job type picker, demand publishing and the client's own demand list
 * through Robolectric, checking each against the shared test server. Each test seeds users or
 * demands on server, starts activities, and answers the intents they start with receiveResult to
 * play the user's choice. It then checks both the rendered views and what the server recorded.
 * Loads finish asynchronously, so checks poll with waitFor on small Callables. In the worker list,
 * row 0 is a header holding the banner and search box, so workers start at row 1. Setting the
 * appkey preference to "gone" makes later server calls fail with a login expired toast.
 */
package com.renvobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity2;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity3;
import com.renvobex.android.activities.livefindpeople.MyPublishDemindDetailActivity;
import com.renvobex.android.activities.livefindpeople.PublishNewDemindActivity;
import com.renvobex.android.activities.livefindpeople.PublishedDemindActivity;
import com.renvobex.android.activities.livefindpeople.WorkerInfoActivity;
import com.renvobex.android.base.CacheManager;
import com.renvobex.android.entity.CityEntity;
import com.renvobex.android.entity.JobTypesEntity;
import com.renvobex.android.fragments.LiveFindPeopleFragment;
import com.renvobex.android.utils.PrefUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPicker;

/** Find workers, pick a job type, publish a demand, my demands. */
public class FindWorkersAndDemandsTest extends AppTestBase {

    /**
     * Sets latitude lat, a fixed longitude of 170, job id job and phone phone on u, all as
     * strings, and returns the same map so it can wrap server.addUser or loggedInUser. With the
     * client at lat 80 and worker i at 80 + i * 0.01, distance grows with i, which is the order
     * the list checks expect.
     */
    private static Map<String, Object> placed(Map<String, Object> u, double lat, String job, String phone) {
        u.put("lat", String.valueOf(lat));
        u.put("lon", "170");
        u.put("job_id", job);
        u.put("phone", phone);
        return u;
    }

    /** The row at pos, scrolled into sight. */
    /** Waits for at least n rows. */
    private static Callable<Boolean> rows(final RecyclerView list, final int n) {
        // True once an adapter is attached and holds n items or more; the null check lets it be
        // polled before the first load attaches one.
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= n;
            }
        };
    }

    /**
     * True when row 1, the first worker under the header, shows name; requiring more than one item
     * keeps row(list, 1) from being asked for before any worker row exists.
     */
    private static Callable<Boolean> first(final RecyclerView list, final String name) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() > 1 && text(row(list, 1), R.id.tv_name).equals(name);
            }
        };
    }

    @Test public void findWorkers() throws Exception {
        // The client sits at lat 80; below, every worker gets job 31 except fw_w3 (job 111), and
        // fw_w2 gets no phone, which the filter and call checks rely on.
        placed(loggedInUser("fw_client", "2"), 80, "", "");
        String id = null;
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> w = placed(server.addUser("fw_w" + i, "1", "1"), 80 + i * 0.01,
                    i == 3 ? "111" : "31", i == 2 ? "" : "1380000" + i);
            // Keeps fw_w1's server id for the call record check.
            id = i == 1 ? (String) w.get("id") : id;
        }
        final String firstId = id;
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof LiveFindPeopleFragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // Eleven items are the header plus ten workers of page 0; row 1 is the nearest one, fw_w1
        // at 80.01.
        waitFor(rows(list, 11));
        assertEquals("fw_w1", text(row(list, 1), R.id.tv_name));
        assertEquals("搬家", text(row(list, 1), R.id.tv_identity));

        // banner: first page opens its page
        final ViewGroup pager = (ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(0);
        // The banner fills its pager after layout, so wait for a page view before clicking it.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return pager.getChildCount() > 0;
            }
        });
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("活找人找活协议", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("a=introduct"));

        // load more appends page 1
        list.scrollBy(0, 100000);
        // The twelfth item is fw_w11, the only worker left after the ten of page 0.
        waitFor(rows(list, 12));
        assertEquals("fw_w11", text(row(list, 11), R.id.tv_name));

        // refresh reloads page 0
        placed(server.addUser("fw_w0", "1", "1"), 80.001, "31", "1");
        ((TwinklingRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).onRefresh();
        // fw_w0 at 80.001 is now nearest. The count back at 11 shows that the refresh replaced the
        // appended page rather than adding to it.
        waitFor(first(list, "fw_w0"));
        assertEquals(11, list.getAdapter().getItemCount());

        // the job type filter
        row(list, 0).findViewById(R.id.search_view).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoiceJobTypeActivity.class.getName(), pick.getComponent().getClassName());
        // Only fw_w3 has job 111, so it becomes row 1, and every shown row must read 水工; the loop
        // starts at 1 to skip the header.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("job_id", "111").putExtra("job_name", "水工"));
        waitFor(first(list, "fw_w3"));
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            assertEquals("水工", text(row(list, i), R.id.tv_identity));
        }
        row(list, 0).findViewById(R.id.search_view).performClick();
        // A 全部工种 result with no job_id brings every worker back, fw_w0 first.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("job_name", "全部工种"));
        waitFor(first(list, "fw_w0"));

        // a row opens the worker's page
        row(list, 2).performClick();
        // Row 2 is fw_w1 here because fw_w0 took row 1; the intent it started builds the worker
        // page directly.
        Intent info = shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(WorkerInfoActivity.class, info).setup().get();
        final TextView name = page.findViewById(R.id.tv_nickname);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return name.getText().toString().equals("fw_w1");
            }
        });
        assertEquals("搬家", text(page.getWindow().getDecorView(), R.id.tv_job_type));

        // a call: permission, dialog, record
        row(list, 2).findViewById(R.id.iv_phone).performClick();
        // The phone icon first requests CALL_PHONE; granting it and delivering the result to main
        // lets the call go on.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The dialog title shows fw_w1's number, "1380000" + 1 = 13800001.
        assertEquals("13800001", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        // The call record reaches the server asynchronously and must name fw_w1 by the id kept
        // above.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return server.userCalls.toString().contains("\"worker_id\":\"" + firstId + "\"");
            }
        });
        // Row 3 is fw_w2, the worker placed with an empty phone.
        row(list, 3).findViewById(R.id.iv_phone).performClick();
        assertEquals("该用户没有设置手机号码", ShadowToast.getTextOfLatestToast());

        // a refresh the server refuses leaves only the header, no stale rows
        PrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString("appkey", "gone");
        ((TwinklingRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).onRefresh();
        // Waiting for the refusal toast first lets the list settle before its children are
        // counted.
        waitForToast("登录已失效，请重新登录");
        assertEquals(1, list.getChildCount());
    }

    /**
     * Runs the activity through Robolectric's setup lifecycle and returns it; intent may be null.
     */
    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** Clicks a row of a, then gives the result that a set when it closed. */
    private static Intent choose(Activity a, int pos) {
        row(list(a), pos).performClick();
        // A row that completes the choice finishes its activity, and the result intent is read
        // only after that.
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    @Test public void pickJobType() {
        Activity all = start(ChoiceJobTypeActivity.class, null);
        // With no intent the picker shows at least four rows, and row 0 returns 全部工种.
        waitFor(rows(list(all), 4));
        assertEquals("全部工种", choose(all, 0).getStringExtra("job_name"));

        Activity top = start(ChoiceJobTypeActivity.class, new Intent().putExtra("is_show_all_type", false));
        // With is_show_all_type false, three rows are awaited instead of four.
        waitFor(rows(list(top), 3));
        row(list(top), 0).performClick();
        Intent toSecond = shadowOf(top).getNextStartedActivity();
        // The second level is started with the intent top sent for its row 0.
        Activity second = start(ChoiceJobTypeActivity2.class, toSecond);
        // Row 1 of that level returns 油漆工 and finishes at once.
        assertEquals("油漆工", choose(second, 1).getStringExtra("job_name"));
        // A fresh instance, since choose left the previous one finishing.
        second = start(ChoiceJobTypeActivity2.class, toSecond);
        row(list(second), 0).performClick();
        Intent toThird = shadowOf(second).getNextStartedActivity();
        // The third level's row 1 result is handed back to second, and second's result then to
        // top. top must then carry the leaf 112 电工 and be finishing too.
        Intent leaf = choose(start(ChoiceJobTypeActivity3.class, toThird), 1);
        shadowOf(second).receiveResult(toThird, Activity.RESULT_OK, leaf);
        shadowOf(top).receiveResult(toSecond, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        Intent result = shadowOf(top).getResultIntent();
        assertEquals("112", result.getStringExtra("job_id"));
        assertEquals("电工", result.getStringExtra("job_name"));
        assertTrue(top.isFinishing());

        // a second level type with an empty list of children is chosen at once
        JobTypesEntity.ChildrenBean leafType = new JobTypesEntity.ChildrenBean();
        leafType.setId("19");
        leafType.setName("杂工");
        leafType.setChildren(new ArrayList<JobTypesEntity.ChildrenBean.ChildrenBean2>());
        // The one-item list goes in under EXTRA_CHILDREN_LIST, and clicking row 0 returns id 19
        // with no third level started.
        assertEquals("19", choose(start(ChoiceJobTypeActivity2.class, new Intent().putExtra(
                ChoiceJobTypeActivity.EXTRA_CHILDREN_LIST, new ArrayList<>(Arrays.asList(leafType)))), 0)
                .getStringExtra("job_id"));
    }

    /**
     * Returns a demand whose user_id equals user's id, or null while none exists; if there are
     * several, the map's iteration order decides which.
     */
    private static Map<String, Object> demandOf(Map<String, Object> user) {
        for (Map<String, Object> d : server.demands.values()) {
            if (user.get("id").equals(d.get("user_id"))) return d;
        }
        return null;
    }

    @Test @Config(shadows = ShadowPlaces.class)
    public void publishDemand() throws Exception {
        final Map<String, Object> me = loggedInUser("pd_client", "2");
        Map<String, Object> worker = server.addUser("pd_worker", "1", "1");
        worker.put("job_id", "12");
        CacheManager.getInstance().setCityLists(JSON.parseArray(
                server.seed.getJSONArray("cities").toJSONString(), CityEntity.class));
        // Only this exact string geocodes; any other name gets an empty result from ShadowPlaces.
        ShadowPlaces.places.put("上海市世纪大道1号", new double[] {31.2, 121.5});
        final Activity a = start(PublishNewDemindActivity.class, null);
        String[] toasts = {"标题不能为空", "地址不能为空", "请填写需求说明", "您还没有选择工种类型哦"};
        int[] fields = {R.id.et_title, R.id.et_address, R.id.et_desc};
        String[] values = {"刷墙", "火星", "两间卧室"};
        // Each press reports the first missing input in the order title, address, description, job
        // type. Filling field i after toast i moves on to the next, so the fourth toast comes with
        // all three texts set.
        for (int i = 0; i < 4; i++) {
            click(a, R.id.btn_publish);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < 3) type(a, fields[i], values[i]);
        }
        click(a, R.id.rl_choice_jobtype);
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The publish screen opens the picker without the all types row.
        assertEquals(false, pick.getBooleanExtra("is_show_all_type", true));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("job_id", "12").putExtra("job_name", "油漆工"));
        // 火星 is not in places, so geocoding finds nothing and no demand reaches the server.
        click(a, R.id.btn_publish);
        assertEquals("您输入的地址可能不存在哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, demandOf(me));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GridView grid = a.findViewById(R.id.grid_view);
        // Grid item 0 opens a dialog whose camera button starts the photo picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_camera).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(a.getCacheDir(), "p" + i + ".png");
            FileOutputStream out = new FileOutputStream(f);
            // The two PNGs are 2x2 and 3x2 pixels, so their bytes differ and the upload check
            // below can tell them apart.
            Bitmap.createBitmap(2 + i, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            photos.add(f.getPath());
        }
        // Plays the picker returning both file paths.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        // Replaces 火星 with the address registered in places.
        type(a, R.id.et_address, "上海市世纪大道1号");
        click(a, R.id.btn_publish);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return demandOf(me) != null;
            }
        });
        Map<String, Object> d = demandOf(me);
        assertEquals("刷墙", d.get("work_title"));
        assertEquals("2", d.get("cityid"));
        // The latitude comes from the geocoded address, not from anything typed.
        assertEquals("31.2", d.get("lat"));
        List<?> imgs = (List<?>) d.get("img");
        assertEquals(2, imgs.size());
        // server.files is keyed by the path stored in the demand, and the second upload must match
        // the second file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(photos.get(1)).toPath()), server.files.get(imgs.get(1))));
        // A push naming the new work_id must have been sent.
        assertTrue(server.pushes.toString().contains("\"work_id\":\"" + d.get("work_id") + "\""));
        // The screen closes on its own once publishing succeeds.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** An address typed without its city is looked up in the city of the location fix. */
    @Test @Config(shadows = ShadowPlaces.class)
    public void publishFindsTypedAddressInFixCity() {
        final Map<String, Object> me = loggedInUser("pg_client", "2");
        CacheManager.getInstance().setCityLists(JSON.parseArray(
                server.seed.getJSONArray("cities").toJSONString(), CityEntity.class));
        // Registered only under the city-prefixed name, here + 深南大道1号; a lookup of the bare street
        // finds nothing.
        ShadowPlaces.places.put(ShadowPlaces.here + "深南大道1号", new double[] {22.5, 114.0});
        // The fix lies near but not at the registered place, so a latitude of 22.5 can only come
        // from the name lookup.
        fixAt(22.6, 114.1);
        final Activity a = start(PublishNewDemindActivity.class, null);
        // A reverse geocode of the fix prefills the address with the city here; wait for it so it
        // can't overwrite the typed text.
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return text(a.getWindow().getDecorView(), R.id.et_address).startsWith(ShadowPlaces.here);
            }
        });
        type(a, R.id.et_title, "搬家");
        type(a, R.id.et_address, "深南大道1号");
        type(a, R.id.et_desc, "一车");
        click(a, R.id.rl_choice_jobtype);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("job_id", "12").putExtra("job_name", "油漆工"));
        click(a, R.id.btn_publish);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return demandOf(me) != null;
            }
        });
        // 22.5 shows that the bare street was looked up with the fix's city in front.
        assertEquals("22.5", demandOf(me).get("lat"));
    }

    @Test public void myDemands() {
        Map<String, Object> me = loggedInUser("md_client", "2");
        me.put("address", "上海市世纪大道2号");
        // Two image paths give the detail banner two pages to show.
        final Map<String, Object> old = server.addDemand(me, "修水管", "12");
        old.put("img", Arrays.asList("/Uploads/banner1.png", "/Uploads/banner2.png"));
        final Activity mine = start(PublishedDemindActivity.class, null);
        waitFor(rows(list(mine), 1));
        click(mine, R.id.toolbar_right_text);
        // The toolbar's right text opens the publish screen. Adding a demand before its RESULT_OK
        // plays a successful publish.
        Intent publish = shadowOf(mine).getNextStartedActivity();
        assertEquals(PublishNewDemindActivity.class.getName(), publish.getComponent().getClassName());
        server.addDemand(me, "刷墙", "12");
        shadowOf(mine).receiveResult(publish, Activity.RESULT_OK, null);
        // The reload after the result shows both demands, the newer 刷墙 in row 0.
        waitFor(rows(list(mine), 2));
        assertEquals("刷墙", text(row(list(mine), 0), R.id.tv_title));

        // Row 1 is the older demand, 修水管.
        row(list(mine), 1).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        final Activity detail = start(MyPublishDemindDetailActivity.class, open);
        View v = detail.getWindow().getDecorView();
        assertEquals("修水管", text(v, R.id.tv_title));
        // The demand was added during this run, so its date is today's in MM-dd form.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), text(v, R.id.tv_add_date));
        assertEquals("地址：上海市世纪大道2号", text(v, R.id.tv_address));
        assertEquals("电话：md_client", text(v, R.id.tv_phone));
        assertEquals("油漆工", text(v, R.id.tv_job_name));
        assertEquals("找人中", text(v, R.id.tv_status));
        assertEquals("修水管", text(v, R.id.tv_desc));
        Banner banner = detail.findViewById(R.id.banner);
        // One pager page per stored image.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        click(detail, R.id.rl_status);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the shown status: nothing to send
        click(detail, R.id.rl_status);
        // Item 1 is sent to the server; the label updates once it answers, and the stored
        // work_status becomes 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return text(detail.getWindow().getDecorView(), R.id.tv_status).equals("已找到人");
            }
        });
        assertEquals(2, old.get("work_status"));
        server.addDemand(me, "搬家具", "31");
        click(detail, R.id.toolbar_back_view);
        // A demand added while the detail was open must appear once detail's result reaches mine
        // and it reloads.
        shadowOf(mine).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(rows(list(mine), 3));

        // a reload the server refuses keeps the rows, and they still open
        PrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString("appkey", "gone");
        // Replays the publish result to force a reload, which the server now refuses.
        shadowOf(mine).receiveResult(publish, Activity.RESULT_OK, null);
        waitForToast("登录已失效，请重新登录");
        // The kept row still opens the detail screen.
        row(list(mine), 0).performClick();
        assertEquals(MyPublishDemindDetailActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
