/*
 * Shows a dark card holding a download QR code image loaded from the server and the installed app
 * version, sized relative to the screen.
 */
package com.renvobex.android.activities.mine;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.utils.CheckVersionUtils;
import com.renvobex.android.utils.DeviceUtils;
import com.renvobex.android.utils.image.GlideUtils;

public class QRcodeDownloadActivity extends BaseActivity {

    @BindView(R.id.root_view) LinearLayout rootView;
    @BindView(R.id.iv_qrcode) ImageView ivQrcode;
    @BindView(R.id.tv_app_name) TextView tvAppName;
    @BindView(R.id.tv_version) TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_download);
        ButterKnife.bind(this);
        initToolbar("二维码下载");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#3A3A3A"));
        // The status bar colour can only be set from API 21 on, so older devices keep their
        // default bar while the toolbar still turns dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.parseColor("#3A3A3A"));
        setRootViewSize();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        GlideUtils.loadImageWithBannerPlaceholder(this, "http://www.service-host.example/Uploads/qrcode.png", ivQrcode);
        // Shown with a leading v before the current version string.
        tvVersion.setText("v" + CheckVersionUtils.getCurrentVersion(this));
    }

    /**
     * Sizes the card to 80% of the screen width and 60% of its height, truncated to whole pixels;
     * a 1080 by 1920 screen gives 864 by 1152. The cast requires root_view's parent in the layout
     * to be a RelativeLayout.
     */
    private void setRootViewSize() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        Point screenSize = DeviceUtils.getScreenSize(this);
        params.width = (int) (screenSize.x * 0.8);
        params.height = (int) (screenSize.y * 0.6);
        rootView.setLayoutParams(params);
    }
}
