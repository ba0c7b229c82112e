/*
 * Lists the ChildrenBean second-level job types by name, using the same item_job_types row as the
 * first level.
 */
package com.renvobex.android.adapter.jobtype;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.JobTypesEntity;

import java.util.List;

public class ChoiceJobTypesAdapter2 extends BaseQuickAdapter<JobTypesEntity.ChildrenBean, BaseViewHolder> {

    /**
     * Callers usually pass the chosen parent's children. A null list gives an empty adapter.
     */
    public ChoiceJobTypesAdapter2(@Nullable List<JobTypesEntity.ChildrenBean> data) {
        super(R.layout.item_job_types, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JobTypesEntity.ChildrenBean item) {
        helper.setText(R.id.tv_job_name, item.getName());
    }
}
