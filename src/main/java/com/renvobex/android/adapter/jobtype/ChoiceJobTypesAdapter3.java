/*
 * Lists ChildrenBean2 third-level job types by name in item_job_types, completing the nested
 * picker beside the two other levels.
 */
package com.renvobex.android.adapter.jobtype;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.JobTypesEntity;

import java.util.List;

public class ChoiceJobTypesAdapter3 extends BaseQuickAdapter<JobTypesEntity.ChildrenBean.ChildrenBean2, BaseViewHolder> {
    /**
     * The list goes directly to BaseQuickAdapter, so any later changes to it appear after a notify
     * call.
     */
    public ChoiceJobTypesAdapter3(@Nullable List<JobTypesEntity.ChildrenBean.ChildrenBean2> data) {
        super(R.layout.item_job_types, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JobTypesEntity.ChildrenBean.ChildrenBean2 item) {
        helper.setText(R.id.tv_job_name, item.getName());
    }
}
