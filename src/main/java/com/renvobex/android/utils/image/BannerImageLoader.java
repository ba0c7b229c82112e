/*
 * Resolves each banner item to an image source and hands it to GlideUtils. A BannerEntity's image
 * path, or a String, is turned into either a local file path or a server URL, and the load fills
 * the given ImageView. Any other kind of path loads nothing; the view only gets its crop scale
 * type.
 */
package com.renvobex.android.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.renvobex.android.entity.BannerEntity;
import com.youth.banner.loader.ImageLoader;

/*
 * 图片加载工具
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (path instanceof BannerEntity) {
            BannerEntity entity = (BannerEntity) path;
            // The image path is appended straight to the host with no slash between them, so a
            // value like "/img/a.jpg" must carry its own leading slash.
            GlideUtils.loadImageWithBannerPlaceholder(context, "http://www.sample-host.example" + entity.getImg(), imageView);
        } else if (path instanceof String) {
            String string = (String) path;
            // 本地文件直接加载，否则拼接服务器地址
            if (string.startsWith("/storage")) {
                // Paths under /storage are device files, so they load as given and use Glide's
                // default disk caching.
                GlideUtils.loadImage(context, string, imageView);
            } else {
                GlideUtils.loadImageWithBannerPlaceholder(context, "http://www.sample-host.example" + string, imageView);
            }
        }
    }

}
