/*
 * Shows a horizontal progress dialog that mirrors download progress reported by DownloadService.
 * setArguments pulls the update entity from the bundle, onResume binds the service and forwards
 * that entity as an Intent extra, onServiceConnected registers a listener that drives the bar, and
 * onDestroy unbinds. The arguments must be set before the fragment resumes, or the service
 * receives a null extra.
 */
package com.renvobex.android.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.renvobex.android.entity.AppUpdateEntity;
import com.renvobex.android.service.DownloadService;

/**
 * description：展示下载进度
 */
public class DownloadProgressFragment extends DialogFragment  {
    private ProgressDialog mProgressDialog;
    private AppUpdateEntity mAppUpdateVersion;
    private boolean mIsBindService;
    private Intent intent;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null and carry the entity under the same AppUpdateVersion key that
        // onResume forwards.
        mAppUpdateVersion = (AppUpdateEntity) args.getSerializable("AppUpdateVersion");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("正在下载...");
        return mProgressDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindService returns false when binding fails, which leaves the flag false so the next
        // onResume tries again. Once it is true, later resumes skip binding.
        if (!mIsBindService) {// 只绑定一次，在 onDestroy 中解绑
            intent = new Intent(getActivity(), DownloadService.class);
            intent.putExtra("AppUpdateVersion", mAppUpdateVersion);
            mIsBindService = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIsBindService) {
            // Guarded because unbinding a connection that was never bound throws
            // IllegalArgumentException.
            getActivity().unbindService(mConnection);
        }
    }

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
            final DownloadService downloadService = downloadBinder.getService();
            //接口回调，下载进度
            downloadService.setOnProgressListener(
                    new DownloadService.OnProgressListener() {
                        @Override
                        public void onProgress(float progress) {
                            // A value of 2 is the done signal here. dismiss is skipped unless the
                            // service is bound, and setProgress below still runs in the same call.
                            if (progress == 2 && mIsBindService) {
                                //下载完毕后dismiss
                                dismiss();
                            }
                            // ProgressDialog's default maximum is 100, so a fraction such as 0.42
                            // becomes 42.
                            mProgressDialog.setProgress((int) (progress * 100));
                        }
                    });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };




}
