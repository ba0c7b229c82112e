// Stand-in for the PhotoPicker library (me.iwf.photopicker): previews a photo by handing the
// current one (a URL or a local path) to the device's image viewer (ACTION_VIEW).
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreview {

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> photos;
        private int currentItem;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            this.photos = photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        /** The outside viewer offers no delete button. */
        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            return this;
        }

        /**
         * Only the photo at currentItem is shown, in an outside viewer, while the PhotoPicker
         * library opens its own screen that pages through every photo in the list.
         */
        public void start(Activity activity) {
            if (photos == null || currentItem < 0 || currentItem >= photos.size()) {
                return;
            }
            String photo = photos.get(currentItem);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (photo.contains("://")) {
                uri = Uri.parse(photo);
            } else {
                // A local file goes through the app's FileProvider ("<package>.provider").
                File file = new File(photo);
                try {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (IllegalArgumentException e) {
                    uri = Uri.fromFile(file);
                }
            }
            intent.setDataAndType(uri, "image/*");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "没有可以查看图片的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
