/*
 * Base activity that installs the layout's toolbar as the support action bar and gives subclasses
 * shared helpers: a loading dialog, toolbar setup in several forms, and runtime permission
 * requests. The toolbar helpers look up fixed view ids, so the content view must contain them, and
 * the back-view and title flags must be set before initToolbar is called. requestRuntimePermission
 * stores its listener, asks only for permissions not yet held, and reports the outcome through
 * onRequestPermissionsResult.
 */
package com.renvobex.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvobex.android.R;
import com.renvobex.android.view.LoadingFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_ACTION = 1;

    private PermissionListener mPermissionListener;

    private LoadingFragment mLoadingFragment;
    private Toolbar toolbar;

    /**
     * Read only by the initToolbar forms taking a title alone, a title and listener, or a title,
     * option and listener. Changing it after they run does not change the toolbar.
     */
    private boolean mIsShowBackView = true;


    public void setIsShowBackView(boolean isShowBackView) {
        this.mIsShowBackView = isShowBackView;
    }
    /**
     * Checked only by the title, option and listener form; when false, that form leaves the title
     * text untouched.
     */
    private boolean mIsShowTitleView = true;

    public void setIsShowTitleView(boolean isShowTitleView) {
        this.mIsShowTitleView = isShowTitleView;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Found only if the subclass set its content view before calling super.onCreate; otherwise
        // toolbar is null, and getToolbar returns null too.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Together the flags clear the current task and start the target as the root of a fresh one,
     * so the existing activities, this one included, are finished.
     */
    public void startActivityWithNewTask(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void showProgressDialog() {
        // Each call creates and shows a new fragment and overwrites the reference, so
        // hideProgressDialog can dismiss only the most recent one.
        mLoadingFragment = new LoadingFragment();
        mLoadingFragment.setLoadingText("正在加载数据");
        mLoadingFragment.show(getSupportFragmentManager(), null);
    }

    public void showProgressDialog(String message) {
        mLoadingFragment = new LoadingFragment();
        mLoadingFragment.setLoadingText(message);
        mLoadingFragment.show(getSupportFragmentManager(), null);
    }

    public void hideProgressDialog() {
        // These guards turn a hide with nothing shown, or with the dialog already dismissed, into
        // a no-op.
        if (mLoadingFragment != null
                && mLoadingFragment.getDialog() != null
                && mLoadingFragment.getDialog().isShowing()) {
            mLoadingFragment.dismiss();
        }
    }

    /**
     * The back view, when shown, finishes the activity; the right-hand text is hidden.
     */
    public void initToolbar(String title) {
        View view = findViewById(R.id.toolbar_back_view);
        view.setVisibility(mIsShowBackView ? View.VISIBLE : View.GONE);
        if(mIsShowBackView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView textTitle = findViewById(R.id.toolbar_title);
        TextView textOption = findViewById(R.id.toolbar_right_text);
        textOption.setVisibility(View.GONE);
        textTitle.setText(title);
    }

    /**
     * Same as the title-only form, except the back view runs the caller's listener instead of
     * finishing.
     */
    public void initToolbar(String title, View.OnClickListener listener) {
        View view = findViewById(R.id.toolbar_back_view);
        view.setVisibility(mIsShowBackView ? View.VISIBLE : View.GONE);
        if(mIsShowBackView) {
            view.setOnClickListener(listener);
        }
        TextView textTitle = findViewById(R.id.toolbar_title);
        TextView textOption = findViewById(R.id.toolbar_right_text);
        textOption.setVisibility(View.GONE);
        textTitle.setText(title);
    }

    /**
     * The right-hand text keeps its layout visibility, shows option and runs listener. Back
     * finishes the activity, as in the title-only form.
     */
    public void initToolbar(String title, String option,  View.OnClickListener listener) {
        View view = findViewById(R.id.toolbar_back_view);
        view.setVisibility(mIsShowBackView ? View.VISIBLE : View.GONE);
        if(mIsShowBackView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView textOption = findViewById(R.id.toolbar_right_text);
        textOption.setText(option);
        if(mIsShowTitleView) {
            TextView textTitle = findViewById(R.id.toolbar_title);
            textTitle.setText(title);
        }
        textOption.setOnClickListener(listener);
    }
    /**
     * One listener serves both the back view and the right-hand text, so it must tell them apart
     * by the clicked view. This form ignores mIsShowBackView and leaves the back view's visibility
     * as it is.
     */
    public void initToolbar(String backText, String title, String option, View.OnClickListener listener) {
        View view = findViewById(R.id.toolbar_back_view);
        view.setOnClickListener(listener);
        TextView textBack = findViewById(R.id.toolbar_back_text);
        TextView textTitle = findViewById(R.id.toolbar_title);
        TextView textOption = findViewById(R.id.toolbar_right_text);
        textOption.setText(option);
        textOption.setOnClickListener(listener);
        textBack.setText(backText);
        textTitle.setText(title);
    }

    /**
     * Back always finishes the activity, whatever mIsShowBackView says. The listener goes to the
     * right-hand image, which is shown only when optionIcon is true, and the text option is
     * hidden.
     */
    public void initToolbar(String backText, String title, boolean optionIcon, View.OnClickListener listener) {
        View view = findViewById(R.id.toolbar_back_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imageView = findViewById(R.id.toolbar_right_image) ;
        imageView.setVisibility(optionIcon ? View.VISIBLE : View.GONE);
        TextView textBack = findViewById(R.id.toolbar_back_text);
        TextView textTitle = findViewById(R.id.toolbar_title);
        TextView textOption = findViewById(R.id.toolbar_right_text);
        textOption.setVisibility(View.GONE);
        imageView.setOnClickListener(listener);
        textBack.setText(backText);
        textTitle.setText(title);
    }



    /**
     * Example: asking for camera and location with camera already granted requests only location.
     * If nothing is missing, onGranted runs at once, before this method returns. The listener
     * field is replaced on every call, so an earlier pending request reports to the newest
     * listener.
     */
    public void requestRuntimePermission(String[] permissions, PermissionListener
            listener) {
        mPermissionListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new
                    String[permissionList.size()]), REQUEST_ACTION);
        } else {
            if(mPermissionListener != null) {
                mPermissionListener.onGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ACTION:
                // An empty result, as when the request is interrupted, calls neither callback.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // Results are matched to permissions by index. In the example above, a refused
                    // location gives onDenied with just that one permission.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if(mPermissionListener != null) {
                            mPermissionListener.onGranted();
                        }
                    } else {
                        if(mPermissionListener != null) {
                            mPermissionListener.onDenied(deniedPermissions);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the activity itself, for code that expects a Context getter.
     */
    public Context getContext() {
        return this;
    }

}
