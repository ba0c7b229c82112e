/*
 * Shows the second level of the job-type tree, a ChildrenBean list handed over by
 * ChoiceJobTypeActivity under EXTRA_CHILDREN_LIST. A tap on an item without children returns that
 * item's id and name at once. Otherwise the item's ChildrenBean2 list goes on to
 * ChoiceJobTypeActivity3. A result coming back from that level is copied into a new intent and
 * returned, so the chosen id and name travel up through each level that is still open.
 */
package com.renvobex.android.activities.jobtype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renvobex.android.R;
import com.renvobex.android.adapter.jobtype.ChoiceJobTypesAdapter2;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.entity.JobTypesEntity;

import java.io.Serializable;
import java.util.List;

public class ChoiceJobTypeActivity2 extends BaseActivity {
    private ChoiceJobTypesAdapter2 mAdapter;
    private List<JobTypesEntity.ChildrenBean> mChildrenList;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the first level's layout and toolbar title, so every level looks the same.
        setContentView(R.layout.activity_choice_job_type);
        initToolbar("工种类型");
        ButterKnife.bind(this);
        // Must be read before fillData2Adapter, which hands this list to the adapter and looks
        // items up in it by position on click.
        mChildrenList = (List<JobTypesEntity.ChildrenBean>) getIntent().getSerializableExtra(ChoiceJobTypeActivity.EXTRA_CHILDREN_LIST);
        initRecyclerView();
        fillData2Adapter();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void fillData2Adapter() {
        mAdapter = new ChoiceJobTypesAdapter2(mChildrenList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes the same list that was given to the adapter, so the position maps
                // straight to the tapped item.
                JobTypesEntity.ChildrenBean jobTypesEntity = mChildrenList.get(position);
                List<JobTypesEntity.ChildrenBean.ChildrenBean2> children = jobTypesEntity.getChildren();
                // A null or empty children list marks a leaf that returns at once.
                if (children == null || children.isEmpty()){
                    Intent intent = new Intent();
                    intent.putExtra(ChoiceJobTypeActivity.RESULT_JOB_ID, jobTypesEntity.getId());
                    intent.putExtra(ChoiceJobTypeActivity.RESULT_JOB_NAME, jobTypesEntity.getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    // The same extra key as the first level is reused, and the third level reads
                    // it back with that constant.
                    startActivityForResult(new Intent(ChoiceJobTypeActivity2.this, ChoiceJobTypeActivity3.class)
                            .putExtra(ChoiceJobTypeActivity.EXTRA_CHILDREN_LIST, (Serializable) children), 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK with data is forwarded, whatever the request code. Without it, for example
        // when the third level is left with back, this level stays open.
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent();
            intent.putExtra(ChoiceJobTypeActivity.RESULT_JOB_ID, data.getStringExtra(ChoiceJobTypeActivity.RESULT_JOB_ID));
            intent.putExtra(ChoiceJobTypeActivity.RESULT_JOB_NAME, data.getStringExtra(ChoiceJobTypeActivity.RESULT_JOB_NAME));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
