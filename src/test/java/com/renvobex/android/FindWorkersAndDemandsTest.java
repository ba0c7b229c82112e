package com.renvobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity2;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity3;
import com.renvobex.android.activities.livefindpeople.WorkerInfoActivity;
import com.renvobex.android.fragments.LiveFindPeopleFragment;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

public class FindWorkersAndDemandsTest extends AppTestBase {

    private static Map<String, Object> placed(Map<String, Object> u, double lat, String job, String phone) {
        u.put("lat", String.valueOf(lat));
        u.put("lon", "170");
        u.put("job_id", job);
        u.put("phone", phone);
        return u;
    }

    /** The text of a view in the row at pos, scrolled into sight. */
    private static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }

    @Test public void findWorkers() throws Exception {
        placed(loggedInUser("fw_client", "2"), 80, "", "");
        Map<String, Object> first = null;
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> w = placed(server.addUser("fw_w" + i, "1", "1"), 80 + i * 0.01, i == 3 ? "111" : "31", i == 2 ? "" : "1380000" + i);
            first = first == null ? w : first;
        }
        final String firstId = (String) first.get("id");
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof LiveFindPeopleFragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        waitFor(rows(list, 11));
        assertEquals("fw_w1", text(row(list, 1), R.id.tv_name));
        assertEquals("搬家", text(row(list, 1), R.id.tv_identity));

        // banner: first page opens its page
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return ((ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.banner)).getChildAt(0)).getChildCount() > 0;
            }
        });
        ViewGroup pager = (ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("活找人找活协议", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("a=introduct"));

        // load more appends page 1
        list.scrollBy(0, 100000);
        waitFor(rows(list, 12));
        assertEquals("fw_w11", text(row(list, 11), R.id.tv_name));

        // refresh reloads page 0
        placed(server.addUser("fw_w0", "1", "1"), 80.001, "31", "1");
        ((TwinklingRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() == 11 && text(row(list, 1), R.id.tv_name).equals("fw_w0");
            }
        });

        // the job type filter
        row(list, 0).findViewById(R.id.search_view).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ChoiceJobTypeActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("job_id", "111").putExtra("job_name", "水工"));
        waitFor(rows(list, 2));
        assertEquals("fw_w3", text(row(list, 1), R.id.tv_name));
        row(list, 0).findViewById(R.id.search_view).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("job_name", "全部工种"));
        waitFor(rows(list, 11));

        // a row opens the worker's page
        row(list, 2).performClick();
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
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("13800001", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return server.userCalls.toString().contains("\"worker_id\":\"" + firstId + "\"");
            }
        });
        row(list, 3).findViewById(R.id.iv_phone).performClick();
        assertEquals("该用户没有设置手机号码", ShadowToast.getTextOfLatestToast());
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** Clicks a row of a, then gives the result that a set when it closed. */
    private static Intent choose(Activity a, int pos) {
        row(list(a), pos).performClick();
        assertTrue(a.isFinishing());
        return shadowOf(a).getResultIntent();
    }

    @Test public void pickJobType() {
        Activity all = start(ChoiceJobTypeActivity.class, null);
        waitFor(rows(list(all), 4));
        assertEquals("全部工种", choose(all, 0).getStringExtra("job_name"));

        Activity top = start(ChoiceJobTypeActivity.class, new Intent().putExtra("is_show_all_type", false));
        waitFor(rows(list(top), 3));
        row(list(top), 0).performClick();
        Intent toSecond = shadowOf(top).getNextStartedActivity();
        Activity second = start(ChoiceJobTypeActivity2.class, toSecond);
        assertEquals("油漆工", choose(second, 1).getStringExtra("job_name"));
        second = start(ChoiceJobTypeActivity2.class, toSecond);
        row(list(second), 0).performClick();
        Intent toThird = shadowOf(second).getNextStartedActivity();
        Intent leaf = choose(start(ChoiceJobTypeActivity3.class, toThird), 1);
        shadowOf(second).receiveResult(toThird, Activity.RESULT_OK, leaf);
        shadowOf(top).receiveResult(toSecond, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        Intent result = shadowOf(top).getResultIntent();
        assertEquals("112", result.getStringExtra("job_id"));
        assertEquals("电工", result.getStringExtra("job_name"));
        assertTrue(top.isFinishing());
    }
}
