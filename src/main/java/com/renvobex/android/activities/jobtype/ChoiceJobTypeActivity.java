/*
 * Shows the first level of a job-type tree fetched from the server and returns the picked type's
 * id and name to its caller as a RESULT_OK intent. onCreate reads the show-all flag, sets up the
 * list and starts the request. The response fills the adapter, and a tap either returns at once
 * for the extra "all" row or opens ChoiceJobTypeActivity2 with that row's children. When a deeper
 * level comes back with RESULT_OK, onActivityResult copies its id and name into a new result and
 * finishes, so one pick closes every open level in turn.
 */
package com.renvobex.android.activities.jobtype;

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
import com.renvobex.android.adapter.jobtype.ChoiceJobTypesAdapter;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.JobTypesEntity;
import com.renvobex.android.network.LiveFindPeopleRequest;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.List;

import okhttp3.Call;

/**
 * 选择工种第一页
 */
public class ChoiceJobTypeActivity extends BaseActivity {


    /**
     * Keys shared by all three levels: RESULT_JOB_ID and RESULT_JOB_NAME carry the pick back up,
     * and EXTRA_CHILDREN_LIST carries the next level's list down.
     */
    public static final String RESULT_JOB_ID = "job_id";
    public static final String RESULT_JOB_NAME = "job_name";
    public static final String EXTRA_CHILDREN_LIST = "children_list";
    public static final String EXTRA_SHOW_ALL_TYPE = "is_show_all_type";

    /**
     * Created on first use in getJobTypesWithNetwork and then kept in this field.
     */
    private LiveFindPeopleRequest mReqeust;
    private List<JobTypesEntity> mListData;
    private ChoiceJobTypesAdapter mAdapter;
    private boolean mIsShowAllType;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_job_type);
        initToolbar("工种类型");
        // Binding must follow setContentView so the RecyclerView exists, and must come before
        // initRecyclerView, which uses it.
        ButterKnife.bind(this);

        // Defaults to true, so a caller that passes no flag still gets the extra "all" row.
        mIsShowAllType = getIntent().getBooleanExtra(EXTRA_SHOW_ALL_TYPE, true);
        initRecyclerView();
        getJobTypesWithNetwork();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * 从网络获取工种数据
     */
    private void getJobTypesWithNetwork() {
        if (mReqeust == null) {
            mReqeust = new LiveFindPeopleRequest();
        }
        mReqeust.getJobTypes(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showErrorToast(ChoiceJobTypeActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<List<JobTypesEntity>> res = JSON.parseObject(response, new TypeReference<BaseResponse<List<JobTypesEntity>>>() {
                });
                if (res.code == BaseResponse.CODE_SUCCESS) {
                    mListData = res.data;
                    // Prepends a row that holds only a localized name, and its id is never set
                    // here. Example: server list [A, B] becomes [All, A, B], so position 0 is the
                    // "all" row and each server item moves down by one.
                    if (mIsShowAllType){
                        JobTypesEntity entity = new JobTypesEntity();
                        entity.setName(getString(R.string.all_job_type));
                        mListData.add(0, entity);
                    }

                    fillData2Adapter();
                } else {
                    ToastUtils.showToast(ChoiceJobTypeActivity.this, res.msg);
                }
            }
        });
    }

    /**
     * 填充数据到适配器
     */
    private void fillData2Adapter() {
        // A new adapter is built for each response over the same list the click handler indexes,
        // so a clicked position maps straight to its entity.
        mAdapter = new ChoiceJobTypesAdapter(mListData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JobTypesEntity jobTypesEntity = mListData.get(position);
                List<JobTypesEntity.ChildrenBean> children = jobTypesEntity.getChildren();
                // Only the "all" row returns directly; every other row opens the second level,
                // whether or not it has children.
                if (mIsShowAllType && position == 0){
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_JOB_ID, jobTypesEntity.getId());
                    intent.putExtra(RESULT_JOB_NAME, jobTypesEntity.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The cast succeeds only if the parsed list's runtime type is Serializable.
                    // Request code 0 is the only code this activity uses.
                    startActivityForResult(new Intent(ChoiceJobTypeActivity.this, ChoiceJobTypeActivity2.class)
                            .putExtra(EXTRA_CHILDREN_LIST, (Serializable) children), 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A child that ends without RESULT_OK, such as one left
        // with back, keeps this screen open for another choice.
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_JOB_ID, data.getStringExtra(RESULT_JOB_ID));
            intent.putExtra(RESULT_JOB_NAME, data.getStringExtra(RESULT_JOB_NAME));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
