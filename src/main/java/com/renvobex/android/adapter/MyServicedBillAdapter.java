/*
 * Shows each DemindEntity as a title row with an address and a phone line in the item_my_demind
 * layout.
 */
package com.renvobex.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.DemindEntity;

public class MyServicedBillAdapter extends BaseQuickAdapter<DemindEntity, BaseViewHolder> {

    public MyServicedBillAdapter() {
        super(R.layout.item_my_demind);
    }

    @Override
    protected void convert(BaseViewHolder helper, DemindEntity item) {
        helper.setText(R.id.tv_title, item.getWork_title());
        // Literal Chinese labels are prefixed to the raw values, so a null address renders as the
        // label followed by "null".
        helper.setText(R.id.tv_address, "地址：" + item.getWork_address());
        helper.setText(R.id.tv_phone, "电话：" + item.getWork_phone());
    }
}
