/*
 * Shows the user's own MySendedDemind entries as title, phone and address rows in item_my_demind.
 */
package com.renvobex.android.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.MySendedDemind;

import java.util.List;

public class PublishedDemindAdapter extends BaseQuickAdapter<MySendedDemind, BaseViewHolder> {

    /**
     * The list goes straight to BaseQuickAdapter. Passing null is allowed, and the adapter then
     * starts empty.
     */
    public PublishedDemindAdapter(@Nullable List<MySendedDemind> data) {
        super(R.layout.item_my_demind, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MySendedDemind item) {
        helper.setText(R.id.tv_title, item.getWork_title());
        // The phone and address lines carry literal Chinese labels before the raw values.
        helper.setText(R.id.tv_phone, "电话：" + item.getWork_phone());
        helper.setText(R.id.tv_address, "地址：" + item.getWork_address());

    }
}
