/*
 * Shows one people-finding demand, fetched by the id passed in the "worker_id" extra, and offers
 * different actions depending on whether the viewer posted it. onCreate starts the detail request,
 * and only a successful response sets mDemindDetailEntity, fills the views and builds the banner,
 * so every click handler first checks that field for null. Viewers who did not post the demand can
 * phone the poster or open the address in an external map app. The poster instead gets a picker
 * that changes the demand's status on the server. The PeopleFindLiveRequest created in loadDatas
 * is reused later to report that a phone dialog was shown.
 */
package com.renvobex.android.activities.peoplefindlive;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.SinglePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.R;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.entity.DemindDetailEntity;
import com.renvobex.android.network.PeopleFindLiveRequest;
import com.renvobex.android.utils.DeviceUtils;
import com.renvobex.android.utils.FileUtils;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.utils.image.BannerImageLoader;
import com.renvobex.android.view.ConfirmDialog;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

import okhttp3.Call;

public class HomeDemindDetailActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_job_name)
    TextView tvJobName;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.banner)
    Banner banner;

    private DemindDetailEntity mDemindDetailEntity;
    private PeopleFindLiveRequest mRequest;

    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;
    @BindView(R.id.tv_add_date)
    TextView tvAddDate;
    @BindView(R.id.iv_call_phone)
    ImageView ivCallPhone;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.iv_location)
    ImageView ivLocation;
    @BindView(R.id.rl_status)
    RelativeLayout rlStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demind_detail);
        ButterKnife.bind(this);

        initToolbar(getString(R.string.demind_detail));

        // A missing extra gives null, and loadDatas passes it to the request unchanged.
        String workId = getIntent().getStringExtra("worker_id");

        loadDatas(workId);

        initEvents();

    }

    private void initEvents() {
        ivCallPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is requested on every tap. The dialog appears only when the
                // permission is granted, the detail has loaded and the viewer is not the poster,
                // so a granted tap by the poster does nothing.
                requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // 拨打电话
                        if (mDemindDetailEntity != null && !isMyPushlish()) {
                            showCallPhoneDialog(mDemindDetailEntity.getWork_phone(), mDemindDetailEntity.getWork_id());
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        ToastUtils.showToast(getContext(), "请在系统设置中打开拨打电话权限");
                    }
                });
            }
        });

        // Only viewers who are not the poster can open the map, and a tap before the detail loads
        // is ignored.
        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转高德地图
                if (mDemindDetailEntity != null && !isMyPushlish()) {
                    callGaodeMap();
                }
            }
        });
        // Only the poster can change the status. The picker offers the same two labels that
        // fillDataToViews writes into tvStatus, so comparing the pick with the current text shows
        // whether a different one was chosen.
        rlStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDemindDetailEntity != null && isMyPushlish()) {
                    String[] items = new String[]{"找人中", "已找到人"};
                    final SinglePicker<String> singlePicker = new SinglePicker<>(HomeDemindDetailActivity.this, items);
                    singlePicker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            // 服务器只会切换状态，所以只在选了另一个状态时才发送
                            if (!item.equals(tvStatus.getText().toString())) {
                                changeDemindStatus(item);
                            }
                        }
                    });
                    singlePicker.show();

                }
            }
        });
    }

    /**
     * 更改需求状态
     *
     * @param item
     */
    private void changeDemindStatus(final String item) {
        // The request sends only the appkey and work_id, not the chosen label, so the server
        // decides the new state. The label is written to tvStatus only when the reply code equals
        // CODE_SUCCESS, and the server's message is toasted in both cases.
        OkHttpUtils.post()
                .url("https://www.service-host.example/api.php?m=Api&c=JobFindUser&a=change_status")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("work_id", mDemindDetailEntity.getWork_id())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse res = JSON.parseObject(response, BaseResponse.class);
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            tvStatus.setText(item);
                        }
                        ToastUtils.showToast(getContext(), res.msg);
                    }
                });

    }


    private void callGaodeMap() {
        // If the package is found, a view-map URI is built from the entity's coordinates and
        // address. Otherwise the user is told and sent to the store page for that package.
        boolean isInstalled = DeviceUtils.isAvilible(getContext(), "com.autonavi.minimap");
        if (isInstalled) {
            try {
                String lon = mDemindDetailEntity.getLon();
                String lat = mDemindDetailEntity.getLat();

                String address = mDemindDetailEntity.getWork_address();

                Intent intent = new Intent();
                // The four %s slots are filled in order by the address, the address again, lat and
                // lon, all as the strings the server sent. Any failure to start the intent is only
                // printed.
                intent.setData(Uri.parse(String.format("androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0",
                        address, mDemindDetailEntity.getWork_address(), lat, lon)));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * 是否是自己发布的
     *
     * @return
     */
    private boolean isMyPushlish() {
        // Compares the poster's user id with the logged-in user's id, and the result decides which
        // actions and icons the screen offers. The click handlers check mDemindDetailEntity for
        // null before calling this, and fillDataToViews calls it right after the field is
        // assigned.
        return mDemindDetailEntity.getUser_id().equals(App.getInstance().getCurrentUserId());
    }

    /**
     * 显示拨打电话对话框
     *
     * @param phone
     */
    private void showCallPhoneDialog(final String phone, final String workid) {
        // A null or empty phone gives a toast instead of the dialog.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "该用户没有设置手机号码");
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setTitle(phone);
            dialog.setCancelListener("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOkListener("拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showToast(getContext(), "该用户没有设置手机号码");
                    } else {
                        // ACTION_CALL dials without a further prompt, which is why CALL_PHONE is
                        // requested before this dialog can appear. If the dial cannot start, the
                        // exception is caught and shown as a toast.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getContext(), "拨打电话失败");
                        }
                    }
                }
            });
            // Right after the dialog is shown, the call is reported to the server, whether or not
            // the user then taps to dial.
            dialog.show();

            // 调用上传通话手机号接口
            mRequest.callWorkDetailPhone(workid);
        }
    }

    /**
     * mRequest is created here, so showCallPhoneDialog depends on this having run first. The
     * progress dialog is hidden in both callbacks. On a non-success code the entity stays null and
     * the click handlers stay inert.
     */
    private void loadDatas(String workId) {
        mRequest = new PeopleFindLiveRequest();
        showProgressDialog();
        mRequest.getWorkDetail(workId, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                ToastUtils.showErrorToast(getContext(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                hideProgressDialog();
                // The TypeReference keeps the generic type, so res.data is read as a
                // DemindDetailEntity rather than as a plain JSON object.
                BaseResponse<DemindDetailEntity> res = JSON.parseObject(response, new TypeReference<BaseResponse<DemindDetailEntity>>() {
                });
                if (res.code == BaseResponse.CODE_SUCCESS) {

                    mDemindDetailEntity = res.data;

                    fillDataToViews();

                    initBanner();

                } else {
                    ToastUtils.showToast(getContext(), res.msg);
                }
            }
        });

    }

    /**
     * With a video, the banner shows the video's first frame once FileUtils reports the frame
     * file, and the play icon opens the video URL in an external player. Without a video, the
     * banner shows the image paths and a tap opens a preview. For example, the paths "/a.jpg" and
     * "/b.jpg" go to the banner as they are, while the preview list gets them with the host
     * prefixed.
     */
    private void initBanner() {

        final List<String> imgs = new ArrayList<>();
        if (!TextUtils.isEmpty(mDemindDetailEntity.getVideo())) {
            ivVideoPlay.setVisibility(View.VISIBLE);
            // Paths from the server are relative, so the host is prepended before the frame is
            // fetched.
            FileUtils.getVideoFirstFrameImage("http://www.service-host.example" + mDemindDetailEntity.getVideo(), new FileUtils.OnGetFrameImageListener() {
                @Override
                public void onFrameImage(File file) {
                    imgs.add(file.getAbsolutePath());
                    setBanner(imgs);

                }
            });
            ivVideoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri videoUri = Uri.parse("http://www.service-host.example" + mDemindDetailEntity.getVideo());
                    intent.setDataAndType(videoUri, "video/*");
                    startActivity(intent);
                }
            });
        } else {
            ivVideoPlay.setVisibility(View.GONE);
            setBanner(mDemindDetailEntity.getImg());

            if (mDemindDetailEntity.getImg() != null) {
                for (String img : mDemindDetailEntity.getImg()) {
                    imgs.add("http://www.service-host.example" + img);
                }
            }
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The cast holds because imgs was created as an ArrayList. The banner position
                    // matches the preview index because both lists follow the order of getImg.
                    PhotoPreview.builder()
                            .setPhotos((ArrayList<String>) imgs)
                            .setCurrentItem(position)
                            .setShowDeleteButton(false)
                            .start(HomeDemindDetailActivity.this);
                }
            });
        }
    }

    private void setBanner(List<String> list) {
        // Nothing is done once the activity is finishing, so a late frame callback does not touch
        // the banner. A null list is replaced with an empty one so the banner still starts.
        if (!isFinishing()) {
            banner.setBannerStyle(1);
            if (list == null) {
                list = new ArrayList<>();
            }
            banner.setImages(list);
            banner.setImageLoader(new BannerImageLoader());
            banner.setBannerAnimation(Transformer.DepthPage);
            banner.isAutoPlay(false);
            banner.setDelayTime(1500);
            banner.setIndicatorGravity(7);
            banner.start();
        }
    }

    private void fillDataToViews() {
        // The poster sees the plain phone and location icons and black status text. Other viewers
        // see the coloured icons and the hint-coloured status text.
        ivCallPhone.setImageResource(isMyPushlish() ? R.mipmap.nomal_phone : R.mipmap.phone);
        ivLocation.setImageResource(isMyPushlish() ? R.mipmap.nomal_location : R.mipmap.location_red);
        tvStatus.setTextColor(isMyPushlish() ? getResources().getColor(R.color.blank) : getResources().getColor(R.color.edit_text_hint_color));

        tvTitle.setText(mDemindDetailEntity.getWork_title());

        // addtime is in seconds and is scaled to milliseconds. For example, 86400 becomes 86400000
        // ms, which formats as "01-02" in UTC and may differ in the device's own time zone.
        tvAddDate.setText(new SimpleDateFormat("MM-dd").format(new Date(mDemindDetailEntity.getAddtime() * 1000L)));
        LogUtil.d("tiem:" + mDemindDetailEntity.getAddtime());

        tvAddress.setText("地址：" + mDemindDetailEntity.getWork_address());
        tvPhone.setText("电话：" + mDemindDetailEntity.getWork_phone());
        tvJobName.setText(mDemindDetailEntity.getNeed_jobname());
        // Only status 1 shows the first label. Any other value, including 0 or an unknown code,
        // shows the second.
        tvStatus.setText(mDemindDetailEntity.getWork_status() == 1 ? "找人中" : "已找到人");
        tvDesc.setText(mDemindDetailEntity.getWork_des());
    }
}
