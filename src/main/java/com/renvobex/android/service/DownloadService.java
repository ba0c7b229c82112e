/*
 * A client binds with the update entity, and onBind only stores the apk url. The download begins
 * when the client reaches the service through DownloadBinder.getService and calls
 * setOnProgressListener. The transfer runs on a new thread with a blocking OkHttp call. The
 * progress reports, the failure toast and the install intent are posted to the main thread through
 * mHandler.
 */
package com.renvobex.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.renvobex.android.constant.Const;
import com.renvobex.android.entity.AppUpdateEntity;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the apk of the AppUpdateEntity it is bound with (extra "AppUpdateVersion") to
 * Const.AppFiles.APK_DOWNLOAD_DIR once a progress listener is set, reporting 0..1 and then 2 when
 * done, and then asks Android to install it.
 */
public class DownloadService extends Service {

    /**
     * Progress of the download: 0..1 while it runs, 2 once the file is complete.
     */
    public interface OnProgressListener {
        void onProgress(float progress);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * Tied to the main looper, so listener calls, toasts and startActivity run on the UI thread
     * and not on the download thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener mOnProgressListener;
    /**
     * The url stored by onBind that is waiting for a listener; it is cleared once its download
     * starts, so setting another listener later does not download again.
     */
    private String mPendingUrl;

    /**
     * The download starts once the bound client listens, so no report is lost before that.
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
        if (mPendingUrl != null) {
            download(mPendingUrl);
            mPendingUrl = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The extra key must match the one the binding client uses; with no entity nothing is
        // stored and no download ever starts.
        AppUpdateEntity entity = (AppUpdateEntity) intent.getSerializableExtra("AppUpdateVersion");
        if (entity != null) {
            mPendingUrl = entity.getUrl();
        }
        return mBinder;
    }

    private void download(String url) {
        // A path without a host is one of the server's files.
        final String address = url.startsWith("http") ? url : "https://www.service-host.example" + url;
        // execute() blocks, and Android forbids network calls on the main thread, so the transfer
        // runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The target is a fixed path, so each download overwrites the previous apk.
                final File apk = new File(Const.AppFiles.APK_DOWNLOAD_DIR);
                try {
                    apk.getParentFile().mkdirs();
                    Response response = OkHttpUtils.getInstance().getOkHttpClient()
                            .newCall(new Request.Builder().url(address).build()).execute();
                    ResponseBody body = response.body();
                    // A non-2xx status closes the response and goes to the same catch block as a
                    // network error.
                    if (!response.isSuccessful() || body == null) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    // OkHttp gives -1 when the length is unknown; percent then stays 0 until the
                    // final report of 1.
                    long total = body.contentLength();
                    long done = 0;
                    // Starts at -1, so the first chunk always reports, and each whole percent is
                    // reported at most once.
                    int lastPercent = -1;
                    InputStream in = body.byteStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        postProgress(0);
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Example: total 4,000,000 bytes and done 1,000,000 give 25, reported
                            // as 0.25; done * 100 is computed as a long, so large files do not
                            // overflow it.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                postProgress(percent / 100f);
                            }
                        }
                    } finally {
                        // Closing in finally releases the file and the connection even when a read
                        // or a write throws.
                        out.close();
                        body.close();
                    }
                    // Fills the bar when the length was unknown or the last percent never reached
                    // 100, without repeating 1 when it did.
                    if (lastPercent != 100) {
                        postProgress(1);
                    }
                    postProgress(2);
                    // Posted after the report of 2, so the listener sees completion before the
                    // installer opens.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk(apk);
                        }
                    });
                } catch (IOException e) {
                    LogUtil.e("apk download: " + e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(DownloadService.this, "下载失败，请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reports on the main thread to the listener set at that moment.
     */
    private void postProgress(final float progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnProgressListener != null) {
                    mOnProgressListener.onProgress(progress);
                }
            }
        });
    }

    private void installApk(File apk) {
        // The authority must match a FileProvider declared in the manifest; the content uri lets
        // the installer read the app's file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant covers that uri, and NEW_TASK is needed to start an activity from a
        // Service context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
