/*
 * Static helpers that each start a Glide load for one ImageView. They differ only in the
 * placeholder and error drawable and in the disk cache strategy. BannerImageLoader picks between
 * loadImage and loadImageWithBannerPlaceholder.
 */
package com.renvobex.android.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvobex.android.R;

/*
 * GLide 图片加载工具类
 */
public class GlideUtils {

    /**
     * Shows default_banner while loading and on failure, with no disk cache strategy set, so
     * Glide's default applies; it is used for local file paths.
     */
    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .placeholder(R.mipmap.default_banner)
                .error(R.mipmap.default_banner)
                .into(imageView);
    }

    /**
     * 加载网络图片
     */
    public static void loadNetworkImage(Context context, String url, ImageView imageView) {
        // No placeholder or error drawable is set, so nothing fills the view while loading or on
        // failure. DiskCacheStrategy.ALL stores both the fetched data and the decoded result on
        // disk.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载网络图片，banner占位符
     */
    public static void loadImageWithBannerPlaceholder(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.default_banner)
                .error(R.mipmap.default_banner)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载网络图片，默认头像占位符
     */
    public static void loadImageWithHeaderPlaceholder(Context context, String url, ImageView imageView) {
        // Same as the banner variant, but it falls back to default_header, for avatar-sized
        // images.
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.default_header)
                .error(R.mipmap.default_header)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
