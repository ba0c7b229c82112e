/*
 * Shows a pull-to-refresh, paged list of nearby workers under a header that holds an ad banner and
 * a job-type search entry, and lets the user open a worker's details or phone them. onCreateView
 * builds the list and header, then starts the banner request and the first page request. Their
 * callbacks fill the shared mNearbyWorkers list, which the adapter shows, and move the shared
 * offset page counter. Refresh and a job type returned by ChoiceJobTypeActivity both clear the
 * list and restart from page 0, while load-more asks for the page after offset. onActivityCreated
 * separately checks the device login, saving the returned appkey or, on an error code, sending the
 * user to the login screen.
 */
package com.renvobex.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.MainActivity;
import com.renvobex.android.R;
import com.renvobex.android.WebBrowserActivity;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity;
import com.renvobex.android.activities.livefindpeople.PublishedDemindActivity;
import com.renvobex.android.activities.livefindpeople.WorkerInfoActivity;
import com.renvobex.android.activities.login.LoginActivity;
import com.renvobex.android.adapter.LiveFindPeopleAdapter;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseFragment;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.entity.BannerEntity;
import com.renvobex.android.entity.NearbyWorker;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.network.ADRequest;
import com.renvobex.android.network.LiveFindPeopleRequest;
import com.renvobex.android.network.LoginRequest;
import com.renvobex.android.utils.DeviceUtils;
import com.renvobex.android.utils.PrefUtils;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.utils.image.BannerImageLoader;
import com.renvobex.android.view.ConfirmDialog;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LiveFindPeopleFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;

    /**
     * Request code for the job-type picker; onActivityResult acts only on results carrying this
     * code and non-null data.
     */
    public static final int CODE_JOB_TYPE = 1;
    /**
     * Intent extra key under which an item click passes the tapped worker's id to
     * WorkerInfoActivity.
     */
    public static final String EXTRA_WORKER_ID = "worker_id";

    private Banner mBanner;
    private LoginRequest mLoginRequest;
    private ADRequest mADRequest;
    private LiveFindPeopleAdapter mAdapter;
    /**
     * Accumulates every page loaded since the last reset; the adapter is handed this same list, so
     * clearing it empties the view once notifyDataSetChanged runs.
     */
    private List<NearbyWorker> mNearbyWorkers = new ArrayList<>();
    /**
     * Index of the last page loaded successfully: 0 after the first load, a refresh or a new job
     * type, and one higher after each delivered load-more response.
     */
    private int offset = 0;
    /**
     * Job-type filter sent with page requests; null until the picker returns a result.
     */
    private String jobId;

    private LiveFindPeopleRequest mLiveFindPeopleRequest;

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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity exists because the login-error path casts getActivity() to
        // MainActivity.
        loginCheck(DeviceUtils.getDeviceId(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_live_find_people, container, false);

        setBaseFragmentView(view);
        initToolbar(getString(R.string.live_for_someone),
                getString(R.string.publish_demind), this);

        ButterKnife.bind(this, view);

        // Closed by hideProgressDialog in both the error and response callbacks of the first
        // loadDatas call.
        showProgressDialog("正在加载数据");

        // Order matters: initViews creates the request object and adapter, initHeaderView adds its
        // header to that adapter and sets mBanner, and loadDatas and loadBannerData then use both.
        initViews();
        initHeaderView();
        loadBannerData();
        // offset is 0 and jobId null here, so this asks for the first, unfiltered page; with both
        // flags false no refresh or load-more animation is finished.
        loadDatas(offset, jobId, false,false);
        initEvents();

        return view;
    }

    private void initViews() {
        mLiveFindPeopleRequest = new LiveFindPeopleRequest();
        mAdapter = new LiveFindPeopleAdapter();
        mAdapter.setEnableLoadMore(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvents() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The list is cleared before the request so the refreshed page 0 replaces the old
                // rows rather than being appended to them.
                mNearbyWorkers.clear();
                mAdapter.notifyDataSetChanged();
                offset = 0;
                loadDatas(offset, jobId, true, false);
                loadBannerData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Asks for the page after the last one loaded; the field itself is only advanced
                // in onResponse, so a failed request leaves it in place and the next load-more
                // retries the same page.
                loadDatas(offset+1, jobId, false, true);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks the worker up in the shared list by the position the adapter reports.
                String workerId = mNearbyWorkers.get(position).getId();
                startActivity(new Intent(getContext(), WorkerInfoActivity.class)
                        .putExtra(EXTRA_WORKER_ID, workerId));
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Assumes the host is MainActivity, whose requestRuntimePermission runs the
                // listener below.
                final MainActivity activity = (MainActivity) getActivity();

                // ACTION_CALL needs CALL_PHONE at runtime, so the dialog is only shown once the
                // permission is granted.
                activity.requestRuntimePermission(
                        new String[] {Manifest.permission.CALL_PHONE},
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                // Read inside the callback, so it uses the list as it is when the
                                // permission result arrives.
                                NearbyWorker nearbyWorker =
                                        mNearbyWorkers.get(position);

                                showCallPhoneDialog(nearbyWorker.getPhone(),
                                        nearbyWorker.getId());
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                                ToastUtils.showToast(getContext(),
                                        "请在系统设置中打开拨打电话权限");
                            }
                        });
            }
        });
    }

    private void showCallPhoneDialog(final String phone, String userid) {

        // With no phone number no dialog is shown and no call record is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "该用户没有设置手机号码");
            return;
        }

        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle(phone);
        dialog.setCancelListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOkListener("拨打", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(getContext(), "该用户没有设置手机号码");
                    return;
                }

                // ACTION_CALL dials directly instead of opening the dialer, which is why
                // CALL_PHONE was requested first.
                Intent intent = new Intent(Intent.ACTION_CALL,
                                           Uri.parse("tel:" + phone));

                startActivity(intent);
            }
        });

        dialog.show();

        // Sent as soon as the dialog is shown, so the call is recorded whether the user then dials
        // or cancels.
        mLiveFindPeopleRequest.setCallPhoneRecord(userid);
    }

    /**
     * The offset parameter shadows the field; callbacks read the requested page, and the field is
     * reached through LiveFindPeopleFragment.this. isRefresh and isLoadMore say which animation of
     * refreshLayout to finish.
     */
    private void loadDatas(final int offset, String job_id, final boolean isRefresh,
                           final boolean isLoadMore) {
        mLiveFindPeopleRequest.getNearbyWorkerList(offset, job_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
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
                    // For example: field 0, load-more requests 1, this makes the field 1, and the
                    // next load-more requests 2. Page-0 responses never change the field.
                    LiveFindPeopleFragment.this.offset++;
                }
                if (isRefresh) {
                    refreshLayout.finishRefreshing();
                }

                if (isLoadMore) {
                    refreshLayout.finishLoadmore();
                }
                hideProgressDialog();

                BaseResponse<List<NearbyWorker>> res = JSON.parseObject(response,
                                new TypeReference<BaseResponse<List<NearbyWorker>>>() {});

                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // Appends the page and re-sets the adapter to the same accumulated list, so
                    // earlier pages stay visible below the header.
                    mNearbyWorkers.addAll(res.data);
                    mAdapter.setNewData(mNearbyWorkers);
                } else {
                    // A non-success code keeps the list as it was and shows the server's message.
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });
    }

    private void initHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_live_find_people_header, null);

        // Added to the adapter, so the banner and search entry scroll with the list as its first
        // row.
        mAdapter.addHeaderView(headerView);
        View searchView = headerView.findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result arrives in onActivityResult under CODE_JOB_TYPE.
                startActivityForResult(
                        new Intent(getContext(), ChoiceJobTypeActivity.class),
                        CODE_JOB_TYPE);
            }
        });

        mBanner = headerView.findViewById(R.id.banner);
    }

    @Override
    public void onClick(View v) {
        // Registered through initToolbar; only the toolbar's right text, which publishes a demand,
        // is handled.
        switch (v.getId()) {
            case R.id.toolbar_right_text:
                startActivity(new Intent(getContext(),
                        PublishedDemindActivity.class));
                break;
        }
    }

    private void loginCheck(String deviceId) {
        // Uses a local request object; the callback holds it for the duration of the call.
        final LoginRequest loginRequest =  new LoginRequest();
        loginRequest.loginCheck(deviceId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<UserEntity> res = JSON.parseObject(response,
                        new TypeReference<BaseResponse<UserEntity>>() {});

                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // Stores the appkey returned for this device under the "appkey" preference
                    // key.
                    PrefUtils.getInstance(getContext())
                            .putString("appkey", res.data.getAppkey());
                } else if (res.code == BaseResponse.CODE_ERROR){
                    // Waits 2000 ms, then shows the expiry message, clears stored user data and
                    // opens LoginActivity as a new task through MainActivity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getContext(), "登录失效,请重新登录");
                            App.getInstance().clearUserData();
                            MainActivity activity = (MainActivity) getActivity();
                            activity.startActivityWithNewTask(LoginActivity.class);
                        }
                    }, 2000);
                }

            }
        });
    }

    private void loadBannerData() {
        // Created once and reused, since the banner is reloaded on each pull-to-refresh.
        if (mADRequest == null) {
            mADRequest = new ADRequest();
        }

        mADRequest.getBanner(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<List<BannerEntity>> res = JSON.parseObject(response,
                        new TypeReference<BaseResponse<List<BannerEntity>>>() {});
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    setBannerData(res.data);
                } else {
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });
    }

    /**
     * Reconfigures and restarts the banner with the new list each time banner data arrives; slides
     * change every 3000 ms.
     */
    private void setBannerData(final List<BannerEntity> data) {
        mBanner.setBannerStyle(0);
        mBanner.setImages(data);
        mBanner.setImageLoader(new BannerImageLoader());
        mBanner.setBannerAnimation(Transformer.Default);
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(3000);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes the same data list passed to setImages, so the click maps to
                // that entry.
                String title = data.get(position).getTitle();
                String url = data.get(position).getUrl();
                // Entries with an empty url are not clickable; others open in WebBrowserActivity
                // with their title.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent =
                            new Intent(getContext(), WebBrowserActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
        mBanner.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_JOB_TYPE && data != null) {
            jobId = data.getStringExtra("job_id");
            String jobName = data.getStringExtra("job_name");
            // A new job type resets paging: offset back to 0 and the list emptied before the first
            // filtered page is requested.
            offset = 0;
            mNearbyWorkers.clear();
            mAdapter.notifyDataSetChanged();
            // The "all job types" choice requests page 0 with a null job id, i.e. without a job
            // filter; any other choice passes the returned job id.
            if (!jobName.equals(getString(R.string.all_job_type))) {
                loadDatas(offset, jobId, false,false);
            } else {
                loadDatas(0, null, false,false);
            }
        }
    }

}
