/*
 * Shows a paged list of the user's serviced orders with pull-to-refresh and load-more, opens an
 * order's detail on tap, and deletes it after confirmation on long press. mDeminds is the one list
 * behind the adapter: loads append to it, refresh clears it and deletes remove from it by
 * position, so adapter positions index straight into it. The offset field tracks the page of the
 * last load-more that got a response.
 */
package com.renvobex.android.activities.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renvobex.android.R;
import com.renvobex.android.activities.peoplefindlive.HomeDemindDetailActivity;
import com.renvobex.android.adapter.MyServicedBillAdapter;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.DemindEntity;
import com.renvobex.android.network.MineRequest;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.view.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyServicedBillActivity extends BaseActivity {

    /**
     * Intent key under which the order's work id is passed to the detail screen.
     */
    public static final String EXTRA_WORKER_ID = "worker_id";
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;

    private MineRequest mRequest;
    private MyServicedBillAdapter mAdapter;
    private List<DemindEntity> mDeminds;
    /**
     * Page index that load-more builds on. It starts at 0, refresh resets it to 0, and it only
     * moves inside a response callback.
     */
    private int offset;
    /**
     * Kept as a field so the delete callbacks can dismiss the same confirm dialog that started the
     * delete.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_serviced_bill);
        ButterKnife.bind(this);
        initToolbar("我服务的单子");

        initViews();
        initEvents();

        showProgressDialog();
        loadDatas(offset, false, false);
    }

    private void initViews() {
        mRequest = new MineRequest();
        mDeminds = new ArrayList<>();
        mAdapter = new MyServicedBillAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initEvents() {
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The list is emptied and the adapter notified before the request goes out, so the
                // view is blank while page 0 loads and the response is appended to an empty list.
                mDeminds.clear();
                mAdapter.notifyDataSetChanged();
                offset = 0;
                loadDatas(offset, true, false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Asks for the page after the current offset. The field itself only moves when the
                // response arrives, in loadDatas.
                loadDatas(offset + 1, false, true);
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Because setNewData is given this same list, the clicked position indexes it
                // directly.
                DemindEntity demindEntity = mDeminds.get(position);
                startActivity(new Intent(getContext(), HomeDemindDetailActivity.class)
                        .putExtra(EXTRA_WORKER_ID, demindEntity.getWork_id()));
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                // Deletion uses the check id, while a tap opens the detail by work id. Returning
                // true consumes the long press.
                showAlertDialog(mDeminds.get(position).getCheck_id(), position);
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
                deleteWorkHistroy(id,position);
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
     * The position is captured when the dialog opens and used to remove the row on success. The
     * dialog is dismissed in both callbacks.
     */
    private void deleteWorkHistroy(String id, final int position) {
        mRequest.delWorkHistory(id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                BaseResponse res = JSON.parseObject(response, new TypeReference<BaseResponse>(){});
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    mDeminds.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtils.showToast(getContext(), res.msg);
            }
        });
    }

    private void loadDatas(final int offset, final boolean isRefresh, final boolean isLoadMore) {
        mRequest.getFindHistoryList(offset, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (isRefresh) refreshLayout.finishRefreshing();
                if (isLoadMore) refreshLayout.finishLoadmore();
                hideProgressDialog();
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                // This compares the page parameter, not the field. The first load and refresh send
                // 0 and leave the field at 0. Load-more sends offset+1 and raises the field by
                // one, for example from 0 to 1 and then from 1 to 2. This happens before the
                // response code is checked.
                if (offset > 0) MyServicedBillActivity.this.offset += 1;
                // Stops whichever animation started this request. The first load from onCreate
                // sets neither flag and relies only on the progress dialog.
                if (isRefresh) refreshLayout.finishRefreshing();
                if (isLoadMore) refreshLayout.finishLoadmore();
                hideProgressDialog();
                BaseResponse<List<DemindEntity>> res = JSON.parseObject(response, new TypeReference<BaseResponse<List<DemindEntity>>>(){});
                if (res.code == BaseResponse.CODE_SUCCESS) {

                    // New items are appended to the shared list, and the same list is handed back
                    // to the adapter.
                    mDeminds.addAll(res.data);
                    mAdapter.setNewData(mDeminds);

                } else {
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });
    }
}
