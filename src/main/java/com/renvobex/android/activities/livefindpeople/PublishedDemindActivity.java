/*
 * Shows the demands the current user has already posted and opens screens to post a new one or
 * view one in detail. On create it fetches the list with the app key and gives it to the adapter.
 * The same list field maps tapped positions back to items. Coming back from the new-demand or
 * detail screen with RESULT_OK fetches the list again.
 */
package com.renvobex.android.activities.livefindpeople;

import android.Manifest;
import android.app.Activity;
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
import com.renvobex.android.adapter.PublishedDemindAdapter;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.MySendedDemind;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class PublishedDemindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the two screens started from here. onActivityResult reloads only for
     * these.
     */
    public static final int RESULT_PUBLISHED_CODE = 1;
    public static final int RESULT_PUBLISHED_DETAIL = 2;
    public static final String EXTRA_DEMIND_DETAIL = "demind_detail";
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    private PublishedDemindAdapter mAdapter;
    /**
     * Null until the first successful fetch. Tap handling indexes into it.
     */
    private List<MySendedDemind> sendedDeminds;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published_demind);
        ButterKnife.bind(this);
        setIsShowTitleView(false);
        // Toolbar clicks are routed to onClick, which opens the new-demand screen.
        initToolbar(null, "发布新需求", this);
        initViews();

        getMySendedDeminds();

        // Asks for storage access up front with no listener, so the outcome is not acted on here.
        requestRuntimePermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, null);
    }

    private void initViews() {
        mAdapter = new PublishedDemindAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions line up because the adapter was given this same list.
                MySendedDemind mySendedDemind = sendedDeminds.get(position);
                startActivityForResult(new Intent(PublishedDemindActivity.this, MyPublishDemindDetailActivity.class)
                    .putExtra(EXTRA_DEMIND_DETAIL, mySendedDemind), RESULT_PUBLISHED_DETAIL);
            }
        });
    }

    private void getMySendedDeminds() {
        OkHttpUtils.post()
            .url("https://www.jobsite.example/api.php?m=Api&c=JobFindUser&a=my_send")
            .addParams("appkey", App.getInstance().getAppkey())
            .build()
            .execute(new StringCallback() {
                @Override public void onError(Call call, Exception e, int id) {
                    ToastUtils.showErrorToast(PublishedDemindActivity.this, e);
                }

                @Override public void onResponse(String response, int id) {

                    BaseResponse<List<MySendedDemind>> res =
                        JSON.parseObject(response, new TypeReference<BaseResponse<List<MySendedDemind>>>() {
                        });

                    // On failure the message is shown and the list already on screen stays as it
                    // is.
                    if (res.code == BaseResponse.CODE_SUCCESS) {
                        sendedDeminds = res.data;
                        mAdapter.setNewData(sendedDeminds);
                    } else {
                        ToastUtils.showToast(PublishedDemindActivity.this, res.msg);
                    }
                }
            });
    }

    @Override public void onClick(View v) {
        startActivityForResult(new Intent(this, PublishNewDemindActivity.class), RESULT_PUBLISHED_CODE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_PUBLISHED_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                getMySendedDeminds();
            }
        } else if (requestCode == RESULT_PUBLISHED_DETAIL) {
            // The detail screen must also return data for the list to reload.
            if (resultCode == Activity.RESULT_OK && data != null) {
                getMySendedDeminds();
            }
        }
    }
}
