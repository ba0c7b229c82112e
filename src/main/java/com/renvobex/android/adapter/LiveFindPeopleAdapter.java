/*
 * Binds NearbyWorker rows to the same item_live_find_people layout and fields as
 * CalledPeopleAdapter. The one difference is that the header image goes through
 * GlideUtils.loadNetworkImage instead of the header-placeholder loader.
 */
package com.renvobex.android.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.NearbyWorker;
import com.renvobex.android.utils.image.GlideUtils;

public class LiveFindPeopleAdapter extends BaseQuickAdapter<NearbyWorker, BaseViewHolder> {

    public LiveFindPeopleAdapter() {
        super(R.layout.item_live_find_people);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyWorker item) {
        helper.setText(R.id.tv_name, item.getReal_name());
        helper.setText(R.id.tv_identity, item.getJob_name());
        helper.setText(R.id.tv_phone_number,item.getPhone());
        helper.setText(R.id.tv_address, item.getAddress());
        helper.setText(R.id.tv_distance,item.getKm()+"km");
        // Only iv_phone is registered for child clicks, so the listener receives phone taps but
        // not taps elsewhere in the row.
        helper.addOnClickListener(R.id.iv_phone);

        ImageView image = helper.getView(R.id.iv_header);
        // The host is prefixed here without a separator, so a relative getImg path needs its own
        // leading slash.
        GlideUtils.loadNetworkImage(image.getContext(), "http://www.app.example" + item.getImg(), image);
    }
}
