/*
 * Lists push messages from the server and lets the user open or delete each one. onCreate creates
 * mRequest and the adapter before loadDatas fills mPushMessages, which the click handlers index by
 * adapter position. A tap opens HomeDemindDetailActivity with the message's work_id under the
 * "worker_id" extra. A long press asks for confirmation and, once the server accepts the delete,
 * removes the entry locally and refreshes the list.
 */
package com.renvobex.android.activities.peoplefindlive;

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
import com.renvobex.android.R;
import com.renvobex.android.adapter.NotificationAdapter;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.PushMessageEntity;
import com.renvobex.android.network.PeopleFindLiveRequest;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.view.ConfirmDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class NotificationActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private List<PushMessageEntity> mPushMessages;
    private NotificationAdapter mAdapter;
    private PeopleFindLiveRequest mRequest;
    /**
     * Kept as a field so the delete callbacks can dismiss the confirmation that started them. Each
     * long press replaces it with a new dialog.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.nitification));

        initViews();

        initEvents();

        loadDatas();
    }

    private void initViews() {
        mRequest = new PeopleFindLiveRequest();
        mAdapter = new NotificationAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // mPushMessages is the same list object handed to the adapter in loadDatas, so
                // adapter positions index into it directly.
                String work_id = mPushMessages.get(position).getWork_id();
                Intent intent = new Intent(NotificationActivity.this, HomeDemindDetailActivity.class);
                intent.putExtra("worker_id", work_id);
                startActivity(intent);
            }
        });

    }

    private void initEvents() {
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                showAlertDialog(mPushMessages.get(position).getPush_id(), position);


                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    private void showAlertDialog(final String push_id, final int position) {
        dialog = new ConfirmDialog(this);
        dialog.setMessage("确认删除吗？");
        dialog.setOkListener("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while the request runs, and both callbacks dismiss it.
                deletePushWork(push_id, position);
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

    private void deletePushWork(String pushId, final int position) {
        mRequest.delPushWork(pushId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                BaseResponse res = JSON.parseObject(response, new TypeReference<BaseResponse>() {
                });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    // The adapter was given this same list object, so removing the entry here and
                    // notifying the adapter drops the row. The position is the one captured when
                    // the long press happened.
                    mPushMessages.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtils.showToast(getContext(), res.msg);
            }
        });
    }

    private void loadDatas() {
        showProgressDialog();
        mRequest.getPushWork(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                BaseResponse<List<PushMessageEntity>> res = JSON.parseObject(response, new TypeReference<BaseResponse<List<PushMessageEntity>>>() {
                });
                if (res.code == BaseResponse.CODE_SUCCESS) {

                    mPushMessages = res.data;

                    // A null or empty result leaves the adapter without data, so there are no rows
                    // to click, and mPushMessages may stay null.
                    if (mPushMessages != null && !mPushMessages.isEmpty()) {
                        mAdapter.setNewData(mPushMessages);
                    }
                } else {
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });

    }
}
