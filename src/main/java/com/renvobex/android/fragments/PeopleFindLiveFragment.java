/*
 * Shows demands in a RecyclerView that pages through PeopleFindLiveRequest.getJobWork.
 * onCreateView builds the toolbar, binds the views, creates the request and adapter, loads page 0
 * and then wires the listeners. Each load appends its rows to mDeminds and hands that list to the
 * adapter, so a refresh or a filter change must clear the list and reset offset first. The
 * refresh, load-more and filter paths all share offset and jobId.
 */
package com.renvobex.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.R;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity;
import com.renvobex.android.activities.peoplefindlive.HomeDemindDetailActivity;
import com.renvobex.android.activities.peoplefindlive.NotificationActivity;
import com.renvobex.android.adapter.peoplefindlive.PeopleFindLiveAdapter;
import com.renvobex.android.base.BaseFragment;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.DemindEntity;
import com.renvobex.android.network.PeopleFindLiveRequest;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The worker's tab: demands nearby with pull-to-refresh, paged load-more and a job-type filter.
 * A row opens the demand; the toolbar opens the pushed demands.
 */
public class PeopleFindLiveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These three views are bound in onCreateView by ButterKnife.bind and are null before that
     * line.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.search_view)
    TextView mSearchView;

    /**
     * Request code for the job-type picker, matched in onActivityResult.
     */
    public static final int CODE_JOB_TYPE = 1;
    /**
     * Intent extra key HomeDemindDetailActivity reads the demand's work_id from.
     */
    public static final String EXTRA_WORKER_ID = "worker_id";

    private PeopleFindLiveAdapter mAdapter;
    /**
     * The list the adapter shows after setNewData; click positions index into it, so it must stay
     * in step with the adapter.
     */
    private List<DemindEntity> mDeminds = new ArrayList<>();
    /**
     * Page index of the last page shown: 0 after the first load, a refresh or a filter change, and
     * one higher after each successful load-more.
     */
    private int offset = 0;
    /**
     * The type filter sent with each page; null until a type is picked, and null again after the
     * all entry.
     */
    private String jobId;

    private PeopleFindLiveRequest mRequest;

    /**
     * These three hooks of the base fragment are left empty, because loading starts in
     * onCreateView.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInVisible() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_find_live, container, false);

        setBaseFragmentView(view);
        initToolbar(getString(R.string.people_find_live),
                getString(R.string.nitification), this);

        // Binding must come before initViews and initEvents, which both use the bound views.
        ButterKnife.bind(this, view);

        // Closed by hideProgressDialog in both callbacks of loadDatas.
        showProgressDialog("正在加载数据");

        // initViews creates mRequest, so it has to run before loadDatas.
        initViews();
        // Loads the first page with no filter; both flags are false because no pull gesture is
        // running that would need finishing.
        loadDatas(offset, jobId, false, false);
        initEvents();

        return view;
    }

    private void initViews() {
        mRequest = new PeopleFindLiveRequest();
        mAdapter = new PeopleFindLiveAdapter();
        mAdapter.setEnableLoadMore(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Pages are appended in onResponse, so the list is emptied before page 0 comes.
                mDeminds.clear();
                mAdapter.notifyDataSetChanged();
                offset = 0;
                loadDatas(offset, jobId, true, false);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // The stored offset moves on only when the next page arrives.
                loadDatas(offset + 1, jobId, false, true);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mDeminds, which has been the adapter's list since setNewData,
                // so both keep the same order.
                String workId = mDeminds.get(position).getWork_id();
                startActivity(new Intent(getContext(), HomeDemindDetailActivity.class)
                        .putExtra(EXTRA_WORKER_ID, workId));
            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes back through onActivityResult with CODE_JOB_TYPE.
                startActivityForResult(
                        new Intent(getContext(), ChoiceJobTypeActivity.class),
                        CODE_JOB_TYPE);
            }
        });
    }

    /**
     * The parameter offset shadows the field: it is the page being asked for, while the field
     * changes only in onResponse. The two flags say which refresh indicator to stop; the first
     * load and a filter change pass false for both.
     */
    private void loadDatas(final int offset, String job_id, final boolean isRefresh,
                           final boolean isLoadMore) {
        mRequest.getJobWork(offset, job_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure shows the error and stops any running indicator but leaves the field
                // offset and the list unchanged, so the next load-more asks for the same page
                // again.
                hideProgressDialog();
                ToastUtils.showErrorToast(getContext(), e);
                if (isRefresh) {
                    refreshLayout.finishRefreshing();
                }
                if (isLoadMore) {
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // a successful next-page request advances the stored page offset
                if (offset > 0) {
                    // Example: the field is 2, load-more asks for page 3, and success makes the
                    // field 3. Loads of page 0 skip this step, so the field stays at 0.
                    PeopleFindLiveFragment.this.offset++;
                }
                if (isRefresh) {
                    refreshLayout.finishRefreshing();
                }
                if (isLoadMore) {
                    refreshLayout.finishLoadmore();
                }
                hideProgressDialog();

                // The TypeReference keeps the nested generic type, so data is parsed as a list of
                // DemindEntity rather than as raw JSON objects.
                BaseResponse<List<DemindEntity>> res = JSON.parseObject(response,
                        new TypeReference<BaseResponse<List<DemindEntity>>>() {});

                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // New rows are appended; a null data adds nothing, but the list is still
                    // passed to the adapter below.
                    if (res.data != null) {
                        mDeminds.addAll(res.data);
                    }
                    mAdapter.setNewData(mDeminds);
                } else {
                    // The indicators were already stopped above, so a server-side error only shows
                    // its message.
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's right text has a case; any other id does nothing.
        switch (v.getId()) {
            case R.id.toolbar_right_text:
                startActivity(new Intent(getContext(), NotificationActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closes without a choice; the list then stays.
        if (requestCode == CODE_JOB_TYPE && data != null) {
            String jobName = data.getStringExtra("job_name");
            // offset and the list are reset before the reload, so the filtered page 0 does not mix
            // with the old rows.
            offset = 0;
            mDeminds.clear();
            mAdapter.notifyDataSetChanged();
            mSearchView.setText(jobName);
            // The "all" entry asks with no job filter.
            if (!getString(R.string.all_job_type).equals(jobName)) {
                jobId = data.getStringExtra("job_id");
            } else {
                jobId = null;
            }
            loadDatas(offset, jobId, false, false);
        }
    }

}
