/*
 * Lists the people the user has viewed, loading them page by page from the server into a
 * RecyclerView with pull-to-refresh and load-more. The activity's worker list holds the loaded
 * rows, and the offset field tracks the last page loaded. Tapping a row opens that worker's
 * details. Tapping a child view asks for call permission and then offers to dial the worker's
 * phone. A long press offers to delete the entry on the server and, on success, from the list.
 */
package com.renvobex.android.activities.mine;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.R;
import com.renvobex.android.activities.livefindpeople.WorkerInfoActivity;
import com.renvobex.android.adapter.CalledPeopleAdapter;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.entity.NearbyWorker;
import com.renvobex.android.network.MineRequest;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.view.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我看过的人页面
 */
public class CalledPeopleActivity extends BaseActivity {
    /**
     * Extra key carrying the tapped worker's id to the details screen.
     */
    public static final String EXTRA_WORKER_ID = "worker_id";
    private MineRequest mRequest;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private CalledPeopleAdapter mAdapter;
    private List<NearbyWorker> mWorkers;

    /**
     * Page index of the last successful load. It starts at 0 and rises only in loadDatas after a
     * page above 0 arrives.
     */
    private int offset;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    /**
     * The delete confirmation dialog currently open. deleteHistory dismisses it when the request
     * finishes; the call dialog uses its own local variable instead.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_called_people);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.personnel_list));

        initViews();
        initEvents();

        showProgressDialog();
        // The first load is neither a refresh nor a load-more, so there is no indicator to finish,
        // only the progress dialog to hide.
        loadDatas(offset, false, false);
    }

    private void initViews() {
        mRequest = new MineRequest();
        mWorkers = new ArrayList<>();
        mAdapter = new CalledPeopleAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initEvents() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh clears the list and resets the page to 0 before reloading, because
                // responses are appended to whatever the list holds.
                mWorkers.clear();
                mAdapter.notifyDataSetChanged();
                offset = 0;
                loadDatas(offset, true, false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Asks for the next page, but the field advances only when that page arrives, so a
                // failed load-more retries the same page. After the first load offset is 0,
                // load-more requests 1, and success sets offset to 1; the next request is 2.
                loadDatas(offset + 1, false, true);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index mWorkers, the list handed to the adapter on each successful
                // load.
                String workerId = mWorkers.get(position).getId();
                startActivity(new Intent(getContext(), WorkerInfoActivity.class)
                        .putExtra(EXTRA_WORKER_ID, workerId));
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Permission is requested on each tap, and the dial dialog appears only once it is
                // granted.
                requestRuntimePermission(new String[]{
                        Manifest.permission.CALL_PHONE
                }, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        NearbyWorker worker = mWorkers.get(position);
                        showCallPhoneDialog(worker.getPhone());
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        ToastUtils.showToast(getContext(), "请在系统设置中打开拨打电话权限");
                    }
                });
            }
        });
        // 长按删除
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Deletion is keyed by the entry's service id, not the worker id used to open
                // details. Returning true marks the long press as handled.
                showAlertDialog(mWorkers.get(position).getService_id(), position);
                return true;
            }
        });
    }

    private void showAlertDialog(final String id, final int position) {
        dialog = new ConfirmDialog(this);
        dialog.setMessage("确认删除吗？");
        dialog.setOkListener("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open until the delete request finishes, and both callbacks
                // dismiss it.
                deleteHistory(id, position);
            }
        });
        dialog.setCancelListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除看过的人
     */
    private void deleteHistory(String id, final int position) {
        mRequest.delHistory(id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                // Parsed without a data type because only code and msg are used.
                BaseResponse res = JSON.parseObject(response, new TypeReference<BaseResponse>() {
                });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // The row is removed by the position captured when the dialog opened.
                    mWorkers.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtils.showToast(getContext(), res.msg);
            }
        });
    }

    private void showCallPhoneDialog(final String phone) {
        // An empty number gets a toast instead of a dialog.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "该用户没有设置手机号码");
        } else {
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
                    } else {
                        // 直接拨打该电话号码
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + phone));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getContext(), "拨打电话失败");
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The offset parameter shadows the field: it is the page being requested, while the field
     * changes only when a response arrives. Refresh and the first load pass 0.
     */
    private void loadDatas(final int offset, final boolean isRefresh, final boolean isLoadMore) {
        mRequest.getHistoryList(offset, new StringCallback() {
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
                // Page 0 never advances the field, and any later page moves it by one, which
                // matches the offset + 1 that load-more passes.
                if (offset > 0) {
                    CalledPeopleActivity.this.offset++;
                }
                hideProgressDialog();
                // Failure and success both stop whichever indicator started this load.
                if (isRefresh) {
                    refreshLayout.finishRefreshing();
                }
                if (isLoadMore) {
                    refreshLayout.finishLoadmore();
                }
                BaseResponse<List<NearbyWorker>> res = JSON.parseObject(response, new
                        TypeReference<BaseResponse<List<NearbyWorker>>>() {

                        });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // Results are appended, so a refresh depends on the list being cleared first.
                    // A non-success response leaves the list unchanged and shows the message.
                    mWorkers.addAll(res.data);
                    mAdapter.setNewData(mWorkers);
                } else {
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });
    }
}
