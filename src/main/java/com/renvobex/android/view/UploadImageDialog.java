/*
 * A bottom-anchored chooser with camera, gallery, video and cancel buttons. The constructor builds
 * the whole view right away, so the text and listener setters work straight after construction,
 * before show(). Only Cancel has a built-in action, closing the dialog; the other buttons do
 * nothing until a listener is set.
 */
package com.renvobex.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.renvobex.android.R;

/*
 * 上传图片 dialog
 */
public class UploadImageDialog extends Dialog {

    private Button mButtonCamera;
    private Button mButtonLocalGallery;
    private Button mButtonCancle;
    private Button mButtonChoiceVideo;

    public UploadImageDialog(Context context) {
        this(context, 0);
    }

    /**
     * Whatever theme is passed, loading_dialog_style is used, so both constructors produce the
     * same dialog.
     */
    public UploadImageDialog(Context context, int theme) {
        super(context, R.style.loading_dialog_style);
        // The window already exists once the Dialog constructor returns, so gravity can be set
        // here to pin the content to the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_bottom_upload_image);
        mButtonCamera = findViewById(R.id.button_camera);
        mButtonLocalGallery = findViewById(R.id.button_loca_gallery);
        mButtonChoiceVideo = findViewById(R.id.button_choice_video);
        mButtonCancle = findViewById(R.id.button_cancel);

        mButtonCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadImageDialog.this.dismiss();
            }
        });
    }

    /**
     * Changing a label leaves the button's click listener as it was.
     */
    public void setLocalGralleryText(String text) {
        if (null != mButtonLocalGallery) {
            mButtonLocalGallery.setText(text);
        }
    }

    public void setCameraText(String text) {
        if (null != mButtonCamera) {
            mButtonCamera.setText(text);
        }
    }

    public void setChoiceVideoText(String text) {
        if (null != mButtonChoiceVideo) {
            mButtonChoiceVideo.setText(text);
        }
    }

    /**
     * Each call replaces any earlier listener on the button. The listener runs without closing the
     * dialog, so it has to call dismiss() if the dialog should close.
     */
    public void setOnLocalGralleryListener(View.OnClickListener listener) {
        mButtonLocalGallery.setOnClickListener(listener);
    }

    public void setOnCameraLintener(View.OnClickListener listener) {
        mButtonCamera.setOnClickListener(listener);
    }

    public void setOnChoiceVideoListener(View.OnClickListener listener) {
        mButtonChoiceVideo.setOnClickListener(listener);
    }
}
