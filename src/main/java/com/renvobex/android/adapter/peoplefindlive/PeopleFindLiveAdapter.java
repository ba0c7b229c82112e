/*
 * Shows DemindEntity demands as title, address and phone rows, and tints each row by its check
 * status.
 */
package com.renvobex.android.adapter.peoplefindlive;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.DemindEntity;

public class PeopleFindLiveAdapter extends BaseQuickAdapter<DemindEntity, BaseViewHolder> {

    public PeopleFindLiveAdapter() {
        super(R.layout.item_my_demind);
    }

    @Override
    protected void convert(BaseViewHolder helper, DemindEntity item) {
        helper.setText(R.id.tv_title, item.getWork_title());
        helper.setText(R.id.tv_address, "地址：" + item.getWork_address());
        helper.setText(R.id.tv_phone, "电话：" + item.getWork_phone());
        // A check status of 1 gets the pale #F8F8FF background and every other value gets white.
        // Both cases set the color, so recycled rows never keep a stale tint.
        helper.itemView.setBackgroundColor(item.getCheck_status() == 1 ? Color.parseColor("#F8F8FF") : Color.WHITE);
    }
}
