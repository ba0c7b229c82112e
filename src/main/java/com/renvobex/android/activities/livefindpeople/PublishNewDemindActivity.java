/*
 * Lets the user write a new demand (title, address, description, job type, and either up to nine
 * photos or one video) and post it as a multipart form. Location fixes fill the address field once
 * and keep their coordinates and city. On publish, an address that differs from the located string
 * is geocoded within that city to get coordinates; otherwise the stored coordinates are reused.
 * Job type, photos and videos come back through onActivityResult into fields that publishRequest
 * later reads, while the grid adapter displays them. A successful response returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.renvobex.android.activities.livefindpeople;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renvobex.android.R;
import com.renvobex.android.activities.jobtype.ChoiceJobTypeActivity;
import com.renvobex.android.adapter.PublishNewDemindAdapter;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.CacheManager;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.entity.CityEntity;
import com.renvobex.android.utils.BaiduLocationUtils;
import com.renvobex.android.utils.FileUtils;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.view.UploadImageDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;

/**
 * Receives location fixes, taps on grid cells, and close taps on grid items from the adapter.
 */
public class PublishNewDemindActivity extends BaseActivity implements BDLocationListener, AdapterView.OnItemClickListener, PublishNewDemindAdapter.OnItemCloseClickListener {

    /**
     * These three codes are passed to startActivityForResult despite their RESULT_ prefix, and the
     * switch in onActivityResult tells results apart by them alongside PhotoPicker.REQUEST_CODE.
     */
    public static final int RESULT_CHOICE_JOBTYPE = 1;
    public static final int RESULT_VIDEO = 2;
    public static final int REQUEST_CHOICE_VIDEO = 3;
    @BindView(R.id.et_title) EditText etTitle;
    /**
     * Its hint shows the username. That username, not the field's text, is what gets sent as the
     * phone.
     */
    @BindView(R.id.et_phone) TextView tvPhone;
    @BindView(R.id.et_address) EditText etAddress;
    @BindView(R.id.tv_job_type) TextView tvJobtype;
    @BindView(R.id.et_desc) EditText etDesc;
    @BindView(R.id.grid_view) GridView gridView;
    private PublishNewDemindAdapter mAdapter;
    /**
     * Stays null until a job type comes back, and publishing is refused while it is empty.
     */
    private String jobId;
    /**
     * Coordinates of the latest successful fix. They are sent only when the typed address equals
     * addressStr.
     */
    private double latitude;
    private double longitude;
    /**
     * City, district, street and street number of the latest fix joined with no separator. The
     * typed address is compared against it.
     */
    private String addressStr;
    private String cityStr;// 定位所在的城市
    /**
     * Set once the address field has been prefilled, so later fixes don't overwrite what the user
     * typed.
     */
    private boolean isFirstLocation;
    /**
     * Photo paths from the picker. Each pick replaces the whole list.
     */
    private ArrayList<String> photos;
    private File videoFrameImage;
    /**
     * The one video file that gets uploaded, set when a video is picked or recorded.
     */
    private File videlFilePath;
    /**
     * Grid entries for the video: the picked video's path, or the first-frame image of a recorded
     * one. Publishing only checks whether it is non-empty.
     */
    private ArrayList<String> videos;
    /**
     * Uri handed to the video viewer when a video cell is tapped.
     */
    private Uri videoFileUri;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_new_demind);
        ButterKnife.bind(this);
        initToolbar(getString(R.string.publish_new_demind));

        // Registers this activity as the receiver of fixes, which arrive in onReceiveLocation.
        BaiduLocationUtils.init(getApplicationContext(), this, 0);
        initViews();
    }

    private void initViews() {

        tvPhone.setHint(App.getInstance().getUserData().getUsername());

        mAdapter = new PublishNewDemindAdapter(this);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        mAdapter.setOnItemCloseClickListener(this);
    }

    @Override protected void onStart() {
        super.onStart();
        // Restarts location updates each time the screen becomes visible. They are stopped only in
        // onDestroy.
        BaiduLocationUtils.startListener();

    }

    @Override protected void onDestroy() {
        super.onDestroy();
        BaiduLocationUtils.stopListener();
    }

    @OnClick(R.id.rl_choice_jobtype) void choiceJobtype() {
        Intent intent = new Intent(this, ChoiceJobTypeActivity.class);
        intent.putExtra("is_show_all_type", false);
        startActivityForResult(intent, RESULT_CHOICE_JOBTYPE);
    }

    /**
     * Checks run in this order, and the first failure shows its toast and returns, so the user
     * sees one message per tap.
     */
    @OnClick(R.id.btn_publish) void publishDemindAction() {
        final String title = etTitle.getText().toString().trim();
        final String address = etAddress.getText().toString().trim();
        final String desc = etDesc.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this, "标题不能为空");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            ToastUtils.showToast(this, "地址不能为空");
            return;
        }

        if (TextUtils.isEmpty(desc)) {
            ToastUtils.showToast(this, "请填写需求说明");
            return;
        }
        if (TextUtils.isEmpty(jobId)) {
            ToastUtils.showToast(this, "您还没有选择工种类型哦");
            return;
        }
        publishDemindNetwork(title, App.getInstance().getUserData().getUsername(), address, desc);
    }

    private void publishDemindNetwork(final String title, final String phone, final String address, final String desc) {
        // Exact string comparison. If no fix has arrived, addressStr is null, equals fails, and
        // the address is geocoded. If the user keeps the prefilled text, the trimmed text equals
        // addressStr and the stored fix coordinates are sent.
        if (!address.equals(addressStr)) {

            // Geocoding runs asynchronously, so the request is sent from the listener, not from
            // this method.
            GeoCoder instance = GeoCoder.newInstance();
            instance.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    // A null result or any error code shows a toast and sends nothing.
                    if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        double latitude = geoCodeResult.getLocation().latitude;
                        double longitude = geoCodeResult.getLocation().longitude;

                        LogUtil.d(PublishNewDemindActivity.this.latitude + "" + "--" + PublishNewDemindActivity.this.longitude + "");
                        // Sends the geocoded local coordinates, not the stored fix.
                        publishRequest(title, phone, address, desc, latitude, longitude);
                    } else {

                        ToastUtils.showToast(getContext(), "您输入的地址可能不存在哦");
                    }
                }

                @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                }
            });

            GeoCodeOption geoCodeOption = new GeoCodeOption();
            // Limits the search to the located city. cityStr is null until a fix arrives.
            geoCodeOption.city(cityStr);
            geoCodeOption.address(address);
            instance.geocode(geoCodeOption);
        } else {
            publishRequest(title, phone, address, desc, latitude, longitude);
        }
    }

    /**
     * Builds the form with the text fields and coordinates, picks a city id, attaches photos and
     * the video, then posts, showing a progress dialog until a response or error.
     */
    private void publishRequest(String title, String phone, String address, String desc, double latitude, double longitude) {
        showProgressDialog("正在发布需求");
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url("https://www.jobsite.example/api.php?m=Api&c=JobFindUser&a=send_job")
            .addParams("appkey", App.getInstance().getAppkey())
            .addParams("work_des", desc)
            .addParams("work_phone", phone)
            .addParams("work_address", address)
            .addParams("work_title", title)
            .addParams("need_jobid", jobId)
            .addParams("lon", String.valueOf(longitude))
            .addParams("lat", String.valueOf(latitude));

        // Uses the first cached city whose name appears anywhere in the address. For example, if
        // "Xi'an" is in the list and the address contains "Xi'an...", that city's id is sent. If
        // no name matches, the cached current city id is sent instead.
        boolean isContainsCityId = false;
        for (CityEntity cityEntity : CacheManager.getInstance().getCityLists()) {
            if (address.contains(cityEntity.getName())) {
                postFormBuilder.addParams("cityid", cityEntity.getId());
                isContainsCityId = true;
                break;
            }
        }

        if (!isContainsCityId) {
            postFormBuilder.addParams("cityid", CacheManager.getInstance().getCityId());
        }

        if (photos != null && !photos.isEmpty()) {
            for (int index = 0; index < photos.size(); index++) {
                String path = photos.get(index);
                // The file name is the text after the last slash, or the whole path if there is no
                // slash.
                String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                // Parts are named img1, img2, … in list order.
                postFormBuilder.addFile("img" + (index + 1), filename, new File(photos.get(index)));
            }
        }

        // Only videlFilePath is uploaded. The videos list is used just to decide whether a video
        // exists.
        if (videos != null && !videos.isEmpty()) {

            String path = videlFilePath.getAbsolutePath();
            String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
            postFormBuilder.addFile("video", filename, videlFilePath);
        }

        postFormBuilder.build()
            .execute(new StringCallback() {
                @Override public void onError(Call call, Exception e, int id) {
                    // Skips the dialog and toast once the activity is finishing.
                    if (!isFinishing()) {
                        hideProgressDialog();
                        ToastUtils.showErrorToast(PublishNewDemindActivity.this, e);
                    }
                }

                @Override public void onResponse(String response, int id) {
                    LogUtil.d(response);

                    if (!isFinishing()) {
                        hideProgressDialog();
                        BaseResponse res = JSON.parseObject(response, BaseResponse.class);

                        // On success the result lets the caller reload its list. The server
                        // message is shown whether or not the call succeeded.
                        if (res.code == BaseResponse.CODE_SUCCESS) {

                            setResult(RESULT_OK, null);
                            finish();
                        }
                        ToastUtils.showToast(PublishNewDemindActivity.this, res.msg);
                    }
                }
            });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_CHOICE_JOBTYPE:
                // data is null when the chooser is cancelled, and the previous job type is kept.
                if (data != null) {
                    String jobName = data.getStringExtra("job_name");
                    this.jobId = data.getStringExtra("job_id");

                    tvJobtype.setText(jobName);
                }
                break;
            case PhotoPicker.REQUEST_CODE:
                if (data != null) {

                    // Replaces any earlier selection and switches the grid to image mode.
                    this.photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    mAdapter.setImages(photos, PublishNewDemindAdapter.TYPE_IMAGE);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_CHOICE_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    ContentResolver cr = getContentResolver();
                    // Resolves the picked content uri to a filesystem path through the DATA
                    // column.
                    Cursor cursor = cr.query(data.getData(), null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String authority = getApplicationContext().getPackageName()+".provider";
                                videoFileUri = FileProvider.getUriForFile(PublishNewDemindActivity.this, authority, new File(videoPath));
                            } else {
                                videoFileUri = Uri.fromFile(new File(videoPath));
                            }

                            long videoDuration = FileUtils.getVideoDuration(videoPath);
                            videlFilePath = new File(videoPath);

                            // Durations are in milliseconds, so anything over 15 s shows a toast
                            // and is not added to the grid.
                            if (videoDuration > 15000) {
                                ToastUtils.showToast(PublishNewDemindActivity.this, "视频长度不能超过15秒哦！");
                            } else {

                                if (videos == null) {
                                    videos = new ArrayList<>();
                                }
                                videos.add(videoPath);
                                mAdapter.setImages(videos, PublishNewDemindAdapter.TYPE_VIDEO);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Closed whether or not a row was found.
                        cursor.close();
                    }
                }
                break;
            case RESULT_VIDEO:
                if (resultCode == RESULT_OK) {

                    // The recorded file is read from FileUtils.file, not from the returned intent.
                    // The grid entry is added only when the first-frame image arrives in the
                    // callback.
                    videlFilePath = FileUtils.file;

                    FileUtils.getVideoFirstFrameImage(videlFilePath.getAbsolutePath(), new FileUtils.OnGetFrameImageListener() {
                        @Override public void onFrameImage(File file) {

                            videoFrameImage = file;
                            if (videos == null) {
                                videos = new ArrayList<>();
                            }
                            videos.add(videoFrameImage.getAbsolutePath());
                            mAdapter.setImages(videos, PublishNewDemindAdapter.TYPE_VIDEO);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }
    }

    /**
     * 接收一个定位数据
     */
    @Override public void onReceiveLocation(BDLocation location) {

        // On a network failure the earlier coordinates and address stay in place.
        if (location.getLocType() == BDLocation.TypeNetWorkException) {
            ToastUtils.showToast(this, "定位失败，请检查您的网络");
        } else {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            LogUtil.d("" + latitude + "--" + longitude);
            Address bdAddr = location.getAddress();
            addressStr = bdAddr.city + bdAddr.district + bdAddr.street + bdAddr.streetNumber;
            cityStr = bdAddr.city;
            if (!TextUtils.isEmpty(addressStr)) {
                // Posted to the UI thread because views may only be touched there.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (!isFirstLocation) {
                            etAddress.setText(addressStr);
                            isFirstLocation = true;
                        }
                    }
                });
            }
        }
    }

    @Override public void onConnectHotSpotMessage(String s, int i) {

    }

    @Override public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        requestRuntimePermission(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, new PermissionListener() {
            @Override public void onGranted() {

                // The last cell, while there are fewer than 9 cells, is the add cell. With photos
                // present it reopens the picker, which replaces the selection. With a video
                // present it refuses a second one. With neither, it offers the image-or-video
                // dialog.
                if ((mAdapter.getCount() - 1) == position && mAdapter.getCount() < 9) {
                    if (photos != null && !photos.isEmpty()) {

                        startChoceLocalImage();
                    } else {
                        if (videos != null && !videos.isEmpty()) {

                            ToastUtils.showToast(PublishNewDemindActivity.this, "最多只能发布一个视频哦！");
                        } else {
                            showChoiceImageOrVideoDialog();
                        }
                    }
                } else {
                    // Any other cell either plays the video through the system viewer or previews
                    // the photos starting at the tapped position.
                    if (videos != null && !videos.isEmpty()) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(videoFileUri, "video/*");
                        startActivity(intent);
                    } else {
                        //预览照片的监听
                        PhotoPreview.builder()
                            .setPhotos(photos)
                            .setCurrentItem(position)
                            .setShowDeleteButton(false)
                            .start(PublishNewDemindActivity.this);
                    }
                }
            }

            @Override public void onDenied(List<String> deniedPermission) {

            }
        });
    }

    private void showChoiceImageOrVideoDialog() {
        final UploadImageDialog dialog = new UploadImageDialog(this);

        // The three buttons are relabelled: the camera button opens the photo album, the gallery
        // button records a video, and the third picks an existing video.
        dialog.setCameraText("相册");
        dialog.setLocalGralleryText("录制视频");
        dialog.setChoiceVideoText("选择视频");
        dialog.setOnCameraLintener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                startChoceLocalImage();
            }
        });
        dialog.setOnLocalGralleryListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                Intent captureImageCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoFileUri = FileUtils.getOutputMediaFileUri(PublishNewDemindActivity.this, 2); // create a file to save the video
                captureImageCamera.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);  // set the video file name
                // The 15-second recording limit matches the 15000 ms check applied to picked
                // videos.
                captureImageCamera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                startActivityForResult(captureImageCamera, RESULT_VIDEO);
            }
        });
        dialog.setOnChoiceVideoListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, REQUEST_CHOICE_VIDEO);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void startChoceLocalImage() {
        // Allows up to 9 photos. The result comes back under PhotoPicker.REQUEST_CODE.
        PhotoPicker.builder()
            .setPhotoCount(9)
            .setShowCamera(true)
            .setShowGif(false)
            .setPreviewEnabled(false)
            .start(PublishNewDemindActivity.this, PhotoPicker.REQUEST_CODE);
    }

    @Override public void onItemCloseClick(int position, int type) {

        if (type == PublishNewDemindAdapter.TYPE_VIDEO) {

            // Empties the video entries and sets the adapter on the grid again so it redraws
            // without them.
            mAdapter.setImages(null, PublishNewDemindAdapter.TYPE_VIDEO);
            videos.clear();
            gridView.setAdapter(mAdapter);
        } else if (type == PublishNewDemindAdapter.TYPE_IMAGE) {
            // Removes the photo from the list that publishRequest uploads.
            photos.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }
}
