package com.renvobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 11-13: a worker finds work, opens a demand, and reads the pushed demands. */
public class FindWorkTest extends AppTestBase {

    private static void waitCount(final RecyclerView list, final int min) {
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getItemCount() >= min;
            }
        });
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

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

    /** Job 11: nearest first, called ones tinted, refresh, next page, filter, detail, notifications. */
    @Test public void workerListsDemandsNearby() {
        String tag = "fw" + System.nanoTime() % 1000000000L;
        Map<String, Object> worker = loggedInUser(tag, "1");
        Map<String, Object> client = server.addUser(tag + "c", "123456", "2");
        final List<String> ids = new ArrayList<>();
        synchronized (server) {
            worker.put("lat", "47.3");
            worker.put("lon", "8.5");
            for (int i = 0; i < 11; i++) {
                Map<String, Object> d = server.addDemand(client, tag + "-" + i, i == 0 ? "322" : "31");
                d.put("lat", String.valueOf(47.3 + i * 0.01));
                d.put("lon", "8.5");
                ids.add((String) d.get("work_id"));
            }
        }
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
        waitCount(list, 10);
        assertEquals(tag + "-0", title(list, 0));
        assertEquals(Color.WHITE, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(tag + "-1", title(list, 1));
        assertEquals(Color.parseColor("#F8F8FF"), ((ColorDrawable) row(list, 1).getBackground()).getColor());

        final TwinklingRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        refresh.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        assertEquals(10, list.getAdapter().getItemCount());
        refresh.onNestedScroll(list, 0, 0, 0, 40);
        waitCount(list, 11);
        assertEquals(tag + "-10", title(list, 10));

        page.findViewById(R.id.search_view).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("job_id", "322").putExtra("job_name", "装卸工"));
        waitCount(list, 1);
        assertEquals("装卸工", ((TextView) page.findViewById(R.id.search_view)).getText().toString());
        assertEquals(tag + "-0", title(list, 0));
        if (list.getAdapter().getItemCount() > 1) {
            assertNotEquals(tag + "-1", title(list, 1));
        }

        row(list, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeDemindDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ids.get(0), detail.getStringExtra("worker_id"));
        page.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PrefUtils.getInstance(RuntimeEnvironment.getApplication()).putString("role", "2");
        Activity clientMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, clientMain.findViewById(R.id.renzhaohuo).getVisibility());
        assertEquals(2, ((ViewPager) clientMain.findViewById(R.id.container)).getAdapter().getCount());
    }
}
