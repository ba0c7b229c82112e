package com.renvobex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.renvobex.android.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FileUtils {

    /**
     * The file the last getOutputMediaFileUri call made, read back once the recorder returns.
     */
    public static File file;

    public interface OnGetFrameImageListener {
        void onFrameImage(File file);
    }

    /**
     * Length of a local video in milliseconds, 0 when it cannot be read.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            LogUtil.e("video duration: " + e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Grabs the first frame of a local or http video off the main thread, saves it as a JPEG in
     * the external cache dir (a /storage path, which BannerImageLoader loads as a local file) and
     * hands the file to the listener on the main thread. Nothing is called back when no frame can
     * be read.
     */
    public static void getVideoFirstFrameImage(final String pathOrUrl, final OnGetFrameImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (pathOrUrl.startsWith("http")) {
                        retriever.setDataSource(pathOrUrl, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(pathOrUrl);
                    }
                    Bitmap bitmap = retriever.getFrameAtTime();
                    if (bitmap == null) {
                        return;
                    }
                    File dir = App.getInstance().getExternalCacheDir();
                    final File image = new File(dir != null ? dir : App.getInstance().getCacheDir(),
                            "frame_" + Integer.toHexString(pathOrUrl.hashCode()) + ".jpg");
                    FileOutputStream out = new FileOutputStream(image);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFrameImage(image);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    LogUtil.e("video frame: " + e);
                } finally {
                    release(retriever);
                }
            }
        }).start();
    }

    /**
     * A new file in the app's external pictures dir, a video (.mp4) for type 2, else an image
     * (.jpg); sets {@link #file} and returns its FileProvider uri.
     */
    public static Uri getOutputMediaFileUri(Context context, int type) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        file = new File(dir, type == 2 ? "VID_" + stamp + ".mp4" : "IMG_" + stamp + ".jpg");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing to free
        }
    }
}
