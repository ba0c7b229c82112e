/*
 * Lists PushMessageEntity notifications as a title, an address and a short date in the
 * item_demind_notification layout.
 */
package com.renvobex.android.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvobex.android.R;
import com.renvobex.android.entity.PushMessageEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationAdapter extends BaseQuickAdapter<PushMessageEntity, BaseViewHolder> {

    public NotificationAdapter() {
        super(R.layout.item_demind_notification);
    }

    @Override
    protected void convert(BaseViewHolder helper, PushMessageEntity item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_address, item.getWork_address());
        // A new formatter is built on every bind and uses the device's default time zone, printing
        // a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        // getAddtime holds seconds, and multiplying by 1000L in long arithmetic turns it into
        // milliseconds for Date, so 90 becomes 90000.
        String format = sdf.format(new Date(item.getAddtime() * 1000L));
        helper.setText(R.id.tv_time, format);
    }
}
