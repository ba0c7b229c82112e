/*
 * Abstract fragment base that binds views with ButterKnife against a view supplied through
 * setBaseFragmentView, makes the bound toolbar the host's action bar, and offers loading-dialog
 * and toolbar helpers. Each visibility hint calls onVisible or onInVisible, and the first visible
 * hint with an attached activity triggers lazyLoad once. Subclasses must call setBaseFragmentView
 * before super.onCreateView, because binding and every initToolbar form read that view.
 */
package com.renvobex.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvobex.android.R;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.view.LoadingFragment;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {


    private Unbinder mBind;

    private View mFragmentView;

    private LoadingFragment mLoadingFragment;

    public boolean mIsVisible;
    /**
     * Becomes true after the first lazyLoad and is never reset, so lazyLoad runs at most once per
     * instance.
     */
    private boolean mIsPrepare;

    @BindView(R.id.toolbar) Toolbar mToolbar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d("BaseonCreateView");
        // Binds against mFragmentView, not a view from the inflater. The host must be an
        // AppCompatActivity for the cast below.
        mBind = ButterKnife.bind(this, mFragmentView);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.setSupportActionBar(mToolbar);
        return super.onCreateView(inflater, container,
                savedInstanceState);
    }

    public void showProgressDialog(String message) {
        mLoadingFragment = new LoadingFragment();
        mLoadingFragment.setLoadingText(message);
        mLoadingFragment.show(getActivity().getSupportFragmentManager(), null);
    }

    public void hideProgressDialog() {
        // Unlike the activity version, this also skips a dialog whose fragment is detached.
        if (mLoadingFragment != null
                && mLoadingFragment.getDialog() != null
                && mLoadingFragment.getDialog().isShowing()
                && !mLoadingFragment.isDetached()) {
            mLoadingFragment.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is null if onCreateView never ran.
        if (mBind != null) {
            mBind.unbind();
        }
    }

    public void initToolbar(String title) {
        View view = mFragmentView.findViewById(R.id.toolbar_back_view);
        view.setVisibility(View.GONE);
        TextView textTitle = mFragmentView.findViewById(R.id.toolbar_title);
        TextView textOption = mFragmentView.findViewById(R.id.toolbar_right_text);
        textOption.setVisibility(View.GONE);
        textTitle.setText(title);
    }

    public void setBaseFragmentView(View view) {
        mFragmentView = view;
    }

    /**
     * The back view is hidden; the option text gets the listener and keeps its layout visibility.
     */
    public void initToolbar(String title, String option, View.OnClickListener listener) {
        View view = mFragmentView.findViewById(R.id.toolbar_back_view);
        view.setVisibility(View.GONE);
        TextView textTitle = mFragmentView.findViewById(R.id.toolbar_title);
        TextView textOption = mFragmentView.findViewById(R.id.toolbar_right_text);
        textOption.setText(option);
        textOption.setOnClickListener(listener);
        textTitle.setText(title);
    }

    /**
     * Only the back icon is hidden. The back text and the option share the listener, which must
     * tell them apart by the clicked view.
     */
    public void initToolbar(String backText, String title, String option, View.OnClickListener listener) {
        ImageView imageView = mFragmentView.findViewById(R.id.toolbar_back_icon);
        imageView.setVisibility(View.GONE);
        TextView textBack = mFragmentView.findViewById(R.id.toolbar_back_text);
        TextView textTitle = mFragmentView.findViewById(R.id.toolbar_title);
        TextView textOption = mFragmentView.findViewById(R.id.toolbar_right_text);
        textOption.setText(option);
        textOption.setOnClickListener(listener);
        textBack.setOnClickListener(listener);
        textBack.setText(backText);
        textTitle.setText(title);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On the first visible hint, onVisible runs before lazyLoad.
        if (this.getUserVisibleHint()) {
            mIsVisible = true;
            onVisible();
        } else {
            mIsVisible = false;
            onInVisible();
        }

        if(getUserVisibleHint()) {
            // A hint that arrives before the fragment is attached skips the load and leaves
            // mIsPrepare false, so the next visible hint triggers it.
            if(!mIsPrepare && getActivity() != null) {
                lazyLoad();
                mIsPrepare = true;
            }
        }

    }

    protected abstract void onVisible();

    protected abstract void onInVisible();

    protected abstract void lazyLoad();

}
