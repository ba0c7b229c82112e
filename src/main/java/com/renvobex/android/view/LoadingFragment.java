/*
 * A DialogFragment that shows a loading dialog with a text line and a frame animation, both built
 * in onCreateDialog. setLoadingText must be called before the dialog is created, because the text
 * is copied into the view only there. The animation starts while the dialog is built and is
 * stopped when it is dismissed.
 */
package com.renvobex.android.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvobex.android.R;

/*
 * 加载进度显示
 */
public class LoadingFragment extends DialogFragment {

    private TextView mTextLoading;
    private ImageView mProgressBar;
    private View mView;
    private String mLoadingText = "正在加载...";

    /**
     * 设置文本
     */
    public void setLoadingText(String loadingText) {
        mLoadingText = loadingText;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading_dialog_style);

        // Inflated with no parent because AlertDialog.Builder hosts the view through setView.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_loading_progress, null);
        builder.setView(mView);

        mTextLoading = mView.findViewById(R.id.text_loading);
        mTextLoading.setText(mLoadingText);
        mProgressBar = mView.findViewById(R.id.progress_bar);
        mProgressBar.setImageResource(R.drawable.loading_drawable);
        // The cast requires loading_drawable to be an animation-list. Starting it here runs the
        // frames as soon as the dialog appears.
        final AnimationDrawable drawable = (AnimationDrawable) mProgressBar.getDrawable();
        drawable.start();
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnimationDrawable drawable = (AnimationDrawable) mProgressBar.getDrawable();
                drawable.stop();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Only outside taps are blocked; Back still cancels unless the fragment itself is made
        // non-cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * DialogFragment replaces the dialog's own dismiss listener, so the animation stops here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((AnimationDrawable) mProgressBar.getDrawable()).stop();
    }
}
