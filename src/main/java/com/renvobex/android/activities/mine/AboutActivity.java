/*
 * Shows the app's name and its current version under a toolbar titled with the about string.
 */
package com.renvobex.android.activities.mine;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvobex.android.R;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.utils.CheckVersionUtils;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.tv_app_name) TextView tvAppName;
    @BindView(R.id.tv_version) TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the bound views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        initToolbar(getString(R.string.about));
        tvAppName.setText(getString(R.string.app_name));
        // The text is "v" followed by whatever CheckVersionUtils.getCurrentVersion returns.
        tvVersion.setText("v" + CheckVersionUtils.getCurrentVersion(this));
    }
}
