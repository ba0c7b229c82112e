/*
 * Tests the worker side of demands in Robolectric against the shared stub server: the find-work
 * list, a demand's detail screen and the list of pushed demands. Each test seeds the server's
 * users and demands under the server's monitor and builds the screen. It waits on the main looper
 * until the network answers are shown, then checks rows, texts, started intents and the server's
 * records. Usernames and titles in each test are built from a fresh nanoTime tag.
 */
package com.renvobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.activities.peoplefindlive.HomeDemindDetailActivity;
import com.renvobex.android.activities.peoplefindlive.NotificationActivity;
import com.renvobex.android.fragments.PeopleFindLiveFragment;
import com.renvobex.android.network.PeopleFindLiveRequest;
import com.renvobex.android.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** A worker finds work, opens a demand, and reads the pushed demands. */
public class FindWorkTest extends AppTestBase {

    /**
     * Only waits until there are at least min rows; callers that need an exact count assert it
     * afterwards.
     */
    private static void waitCount(final RecyclerView list, final int min) {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() >= min;
            }
        });
    }

    /**
     * Scrolls the row into view first, since only bound rows have views.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Waits until the server holds the user's call record of that demand. */
    private static void waitCalled(final Map<String, Object> user, final String workId) {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                synchronized (server) {
                    for (Map<String, Object> r : server.workCalls.values()) {
                        if (user.get("id").equals(r.get("user_id")) && workId.equals(r.get("work_id"))) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        });
    }

    /** Nearest first, called ones tinted, refresh, next page, filter, detail, notifications. */
    @Test public void workerListsDemandsNearby() {
        String tag = "fw" + System.nanoTime() % 1000000000L;
        Map<String, Object> worker = loggedInUser(tag, "1");
        Map<String, Object> client = server.addUser(tag + "c", "123456", "2");
        final List<String> ids = new ArrayList<>();
        // Demand i lies i × 0.01 degrees north of the worker at 47.3, 8.5, so nearest first is
        // title order 0 to 10. Only demand 10 has job 322, which the filter later picks.
        synchronized (server) {
            worker.put("lat", "47.3");
            worker.put("lon", "8.5");
            for (int i = 0; i < 11; i++) {
                Map<String, Object> d = server.addDemand(client, tag + "-" + i, i == 10 ? "322" : "31");
                d.put("lat", String.valueOf(47.3 + i * 0.01));
                d.put("lon", "8.5");
                ids.add((String) d.get("work_id"));
            }
        }
        // The call is made directly through the request class, and waitCalled confirms the server
        // tied it to the worker; demand 1's row must then be tinted.
        new PeopleFindLiveRequest().callWorkDetailPhone(ids.get(1));
        waitCalled(worker, ids.get(1));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.renzhaohuo).performClick();
        View page = null;
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PeopleFindLiveFragment) {
                page = f.getView();
            }
        }
        final RecyclerView list = page.findViewById(R.id.recyclerView);
        // The first page holds ten rows; the eleventh and farthest demand only comes with the next
        // page.
        waitCount(list, 10);
        assertEquals(tag + "-0", title(list, 0));
        assertEquals(Color.WHITE, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(tag + "-1", title(list, 1));
        // Uncalled rows are white and called ones #F8F8FF.
        assertEquals(Color.parseColor("#F8F8FF"), ((ColorDrawable) row(list, 1).getBackground()).getColor());

        final TwinklingRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        // Refreshing reloads the first page, leaving ten rows rather than adding to them.
        refresh.setRefreshing(true);
        refresh.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        assertEquals(10, list.getAdapter().getItemCount());
        // A 40 px nested scroll on the refresh layout asks for the next page, which brings demand
        // 10.
        refresh.onNestedScroll(list, 0, 0, 0, 40);
        waitCount(list, 11);
        assertEquals(tag + "-10", title(list, 10));

        page.findViewById(R.id.search_view).performClick();
        // The job picker is answered with job 322, so the list reloads with demand 10 alone and
        // the search box shows the job name.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("job_id", "322").putExtra("job_name", "装卸工"));
        waitCount(list, 1);
        assertEquals("装卸工", ((TextView) page.findViewById(R.id.search_view)).getText().toString());
        assertEquals(tag + "-10", title(list, 0));

        row(list, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeDemindDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the demand's work_id under the worker_id key.
        assertEquals(ids.get(10), detail.getStringExtra("worker_id"));
        page.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Switching the stored role to "2" makes a new main screen the client's, with two pages
        // and no find-work tab.
        PrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString("role", "2");
        Activity clientMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, clientMain.findViewById(R.id.renzhaohuo).getVisibility());
        assertEquals(2, ((ViewPager) clientMain.findViewById(R.id.container)).getAdapter().getCount());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The banner's first child is its ViewPager; the count is 0 until an adapter is set.
     */
    private static int pages(Activity a) {
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /**
     * Opens the detail screen for a demand and waits until its title is filled, that is, until the
     * server's answer has been shown.
     */
    private static Activity detail(Map<String, Object> demand) {
        final Activity a = Robolectric.buildActivity(HomeDemindDetailActivity.class, new Intent()
                .putExtra("worker_id", (String) demand.get("work_id"))).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return text(a, R.id.tv_title).length() > 0;
            }
        });
        return a;
    }

    /** Someone else's demand is called and mapped; on one's own the status changes. */
    @Test public void demandDetailCallsMapsAndChangesStatus() {
        String tag = "dd" + System.nanoTime() % 1000000000L;
        Map<String, Object> worker = loggedInUser(tag, "1");
        Map<String, Object> client = server.addUser(tag + "c", "123456", "2");
        Map<String, Object> theirs;
        final Map<String, Object> mine;
        synchronized (server) {
            // Their demand has two images, giving two banner pages; mine has only a video, whose
            // frame becomes the single page.
            theirs = server.addDemand(client, tag + "修水管", "111");
            theirs.put("work_address", "北京市朝阳区");
            theirs.put("img", new ArrayList<>(Arrays.asList("/Uploads/a.jpg", "/Uploads/b.jpg")));
            mine = server.addDemand(worker, tag + "刷墙", "12");
            mine.put("video", "/Uploads/v.mp4");
        }
        Application app = RuntimeEnvironment.getApplication();
        // The call permission is granted so the call button reaches its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        // with no detail (not yet, or refused), the call, address and status do nothing
        Activity none = Robolectric.buildActivity(HomeDemindDetailActivity.class,
                new Intent().putExtra("worker_id", "none")).setup().get();
        waitForToast("该需求不存在");
        for (int id : new int[] {R.id.iv_call_phone, R.id.rl_address, R.id.rl_status}) {
            none.findViewById(id).performClick();
        }
        assertNull(shadowOf(none).getNextStartedActivity());

        Activity a = detail(theirs);
        assertEquals(tag + "修水管", text(a, R.id.tv_title));
        // Today's month and day, formatted in the default locale, is expected as the demand's add
        // date.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), text(a, R.id.tv_add_date));
        assertEquals("地址：北京市朝阳区", text(a, R.id.tv_address));
        // The phone line shows the client's username, which these tests use as a phone number.
        assertEquals("电话：" + tag + "c", text(a, R.id.tv_phone));
        assertEquals("水工", text(a, R.id.tv_job_name));
        assertEquals("找人中", text(a, R.id.tv_status));
        assertEquals(tag + "修水管", text(a, R.id.tv_desc));
        assertEquals(2, pages(a));

        a.findViewById(R.id.iv_call_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals(tag + "c", ((TextView) call.findViewById(R.id.title)).getText().toString());
        // Opening the call dialog already records the call on the server, before the dialog is
        // confirmed.
        waitCalled(worker, (String) theirs.get("work_id"));
        call.findViewById(R.id.ok).performClick();
        // Confirming starts a tel: intent for that number.
        assertEquals("tel:" + tag + "c", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.rl_address).performClick();
        // With the map app's package not installed, the screen shows a toast and opens the app's
        // market page. Once the package is installed through the shadow package manager, the same
        // click opens the map app's viewMap scheme.
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.autonavi.minimap",
                shadowOf(a).getNextStartedActivity().getDataString());
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(map);
        a.findViewById(R.id.rl_address).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("androidamap://viewMap"));

        // Registers a 4×4 frame for the video url the screen builds, with the empty header map
        // FileUtils passes for http sources. The frame is grabbed on a background thread, saved
        // and posted back, so the banner reaches one page only after waiting.
        ShadowMediaMetadataRetriever.addFrame("http://www.service-host.example/Uploads/v.mp4",
                new HashMap<String, String>(), 1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        final Activity own = detail(mine);
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_video_play).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return pages(own) == 1;
            }
        });
        own.findViewById(R.id.rl_status).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the shown status: nothing to send
        own.findViewById(R.id.rl_status).performClick();
        // Item 1 sends the new status; the text changes once the server answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "已找到人".equals(text(own, R.id.tv_status));
            }
        });
        synchronized (server) {
            // The server must store the status as the Integer 2, since assertEquals compares it
            // with a boxed int.
            assertEquals(2, mine.get("work_status"));
        }
    }

    /** The pushed demands are listed, open their detail and are deleted on a long press. */
    @Test public void pushedDemandsOpenAndDelete() {
        String tag = "pn" + System.nanoTime() % 1000000000L;
        final Map<String, Object> worker = loggedInUser(tag, "1");
        Map<String, Object> client = server.addUser(tag + "c", "123456", "2");
        Map<String, Object> newer;
        synchronized (server) {
            // The worker's job is set to 21, the job of both demands; the notification list must
            // show both, with the later-added demand first.
            worker.put("job_id", "21");
            server.addDemand(client, tag + "保洁A", "21");
            newer = server.addDemand(client, tag + "保洁B", "21");
        }
        Activity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final RecyclerView list = n.findViewById(R.id.recyclerView);
        waitCount(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(tag + "保洁B", title(list, 0));
        // Row dates use the yy-MM-dd pattern.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()),
                ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());

        row(list, 0).performClick();
        Intent open = shadowOf(n).getNextStartedActivity();
        assertEquals(HomeDemindDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.get("work_id"), open.getStringExtra("worker_id"));

        // A long press asks for confirmation; confirming deletes that push, so one row, the older
        // demand, is left.
        row(list, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认删除吗？", ((TextView) ask.findViewById(R.id.msg)).getText().toString());
        ask.findViewById(R.id.ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(tag + "保洁A", title(list, 0));
        synchronized (server) {
            // Counts the server's push records that still belong to this worker; exactly one must
            // remain.
            int left = 0;
            for (Map<String, Object> p : server.pushes.values()) {
                left += worker.get("id").equals(p.get("user_id")) ? 1 : 0;
            }
            assertEquals(1, left);
        }
    }
}
