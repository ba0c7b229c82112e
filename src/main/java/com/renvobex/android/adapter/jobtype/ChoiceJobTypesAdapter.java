/*
 * Lists top-level JobTypesEntity items by name in item_job_types, as the first level of a
 * three-level job-type picker.
 */
package com.renvobex.android.adapter.jobtype;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.JobTypesEntity;

import java.util.List;

public class ChoiceJobTypesAdapter extends BaseQuickAdapter<JobTypesEntity, BaseViewHolder> {
    /**
     * BaseQuickAdapter accepts a null list here, in which case the adapter starts with no rows.
     */
    public ChoiceJobTypesAdapter(@Nullable List<JobTypesEntity> data) {
        super(R.layout.item_job_types, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JobTypesEntity item) {
        helper.setText(R.id.tv_job_name, item.getName());
    }
}
