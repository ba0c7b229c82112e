/*
 * Shows the last level of the job-type tree, a ChildrenBean2 list passed in under
 * EXTRA_CHILDREN_LIST, and ends the selection. Any tap returns that item's id and name with
 * RESULT_OK and finishes. ChoiceJobTypeActivity2 and then ChoiceJobTypeActivity copy the same two
 * extras and finish in turn.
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
import com.renvobex.android.adapter.jobtype.ChoiceJobTypesAdapter3;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.entity.JobTypesEntity;

import java.util.List;

public class ChoiceJobTypeActivity3 extends BaseActivity {
    private ChoiceJobTypesAdapter3 mAdapter;
    private List<JobTypesEntity.ChildrenBean.ChildrenBean2> mChildrenList;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_job_type);
        initToolbar("工种类型");
        ButterKnife.bind(this);
        // Must be read before fillData2Adapter, which passes the list to the adapter and looks
        // items up in it by position on click.
        mChildrenList = (List<JobTypesEntity.ChildrenBean.ChildrenBean2>) getIntent().getSerializableExtra(ChoiceJobTypeActivity.EXTRA_CHILDREN_LIST);
        initRecyclerView();
        fillData2Adapter();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);
    }

    private void fillData2Adapter() {
        mAdapter = new ChoiceJobTypesAdapter3(mChildrenList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // No deeper level exists here, so every item is treated as the final pick.
                JobTypesEntity.ChildrenBean.ChildrenBean2 jobTypesEntity = mChildrenList.get(position);
                // The keys come from ChoiceJobTypeActivity, so every level's result has the same
                // shape for the levels above.
                Intent intent = new Intent();
                intent.putExtra(ChoiceJobTypeActivity.RESULT_JOB_ID, jobTypesEntity.getId());
                intent.putExtra(ChoiceJobTypeActivity.RESULT_JOB_NAME, jobTypesEntity.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
