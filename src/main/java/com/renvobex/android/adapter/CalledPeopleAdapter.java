/*
 * Binds each NearbyWorker to a row of item_live_find_people, filling name, job, phone, address and
 * distance, and loading the header image through GlideUtils. Taps on the phone icon are routed to
 * the adapter's child-click listener.
 */
package com.renvobex.android.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.NearbyWorker;
import com.renvobex.android.utils.image.GlideUtils;

public class CalledPeopleAdapter extends BaseQuickAdapter<NearbyWorker, BaseViewHolder> {

    public CalledPeopleAdapter() {
        super(R.layout.item_live_find_people);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyWorker item) {
        helper.setText(R.id.tv_name, item.getReal_name());
        helper.setText(R.id.tv_identity, item.getJob_name());
        helper.setText(R.id.tv_phone_number, item.getPhone());
        helper.setText(R.id.tv_address, item.getAddress());
        // The km suffix is appended to whatever getKm returns, so a value of 2 shows as "2km".
        helper.setText(R.id.tv_distance, item.getKm() + "km");
        // Registers iv_phone so that BaseQuickAdapter passes its clicks, with the row position, to
        // any OnItemChildClickListener.
        helper.addOnClickListener(R.id.iv_phone);

        ImageView image = helper.getView(R.id.iv_header);
        // The image path is concatenated directly after the host with no separator added, so
        // getImg must begin with its own slash.
        GlideUtils.loadImageWithHeaderPlaceholder(image.getContext(), "http://www.app.example" + item.getImg(), image);
    }
}
