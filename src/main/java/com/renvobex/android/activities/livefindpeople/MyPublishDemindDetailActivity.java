/*
 * Shows one posted people-finding request passed in under the "demind_detail" extra: its title,
 * date, address, phone, job name, status and description. A banner shows either its images or the
 * first frame of its video. Tapping the status row opens a two-item picker, and choosing the other
 * label posts a status change that, on success, shows the new label. onCreate must read the extra
 * before initEvents, initDatas and initBanner, since all three use it. Leaving by either back path
 * returns RESULT_OK with a fixed "data" extra.
 */
package com.renvobex.android.activities.livefindpeople;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.SinglePicker;

import com.alibaba.fastjson.JSON;
import com.renvobex.android.R;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.MySendedDemind;
import com.renvobex.android.utils.FileUtils;
import com.renvobex.android.utils.ToastUtils;
import com.renvobex.android.utils.image.BannerImageLoader;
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

/**
 * 找人需求详情页
 */

public class MyPublishDemindDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent and read by every other method with no null check, so
     * the extra is required.
     */
    private MySendedDemind mySendedDemind;

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_add_date)
    TextView tvAddDate;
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
    @BindView(R.id.rl_status)
    RelativeLayout rlStatus;
    @BindView(R.id.iv_video_play)
    ImageView ivVideoPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demind_detail);
        ButterKnife.bind(this);
        // The toolbar's navigation click goes through onBackPressed, so it returns the same result
        // as the system back key.
        initToolbar(getString(R.string.demind_detail), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mySendedDemind = (MySendedDemind) getIntent().getSerializableExtra("demind_detail");
        initEvents();
        initDatas();
        initBanner();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity. The caller always
        // sees RESULT_OK with the same "data" text, whether or not the status changed.
        Intent intent = new Intent();
        intent.putExtra("data", "空数据");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initEvents() {
        rlStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These labels match what initDatas shows for status 1 and for any other value, so
                // the comparison below can test against tvStatus.
                String[] items = {"找人中", "已找到人"};
                SinglePicker<String> singlePicker = new SinglePicker<String>(MyPublishDemindDetailActivity.this, items);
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
        });
    }

    private void changeDemindStatus(final String item) {
        // Only appkey and work_id are posted: the server switches the status, so this is called only
        // for a label other than the shown one, which the view then shows after success.
        OkHttpUtils.post()
                .url("https://www.jobsite.example/api.php?m=Api&c=JobFindUser&a=change_status")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("work_id", mySendedDemind.getWork_id())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showErrorToast(getContext(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsed without a data type, since only code and msg are read. The
                        // message toast appears after success and after failure alike.
                        BaseResponse res = JSON.parseObject(response, BaseResponse.class);
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            // item is final so this callback can show the label that was sent.
                            tvStatus.setText(item);
                        }
                        ToastUtils.showToast(getContext(), res.msg);
                    }
                });
    }

    private void initBanner() {
        final List<String> imgs = new ArrayList<>();
        // A non-empty video path takes the place of images: the banner then shows only the video's
        // first frame, and the play icon opens the video.
        if (!TextUtils.isEmpty(mySendedDemind.getVideo())) {
            ivVideoPlay.setVisibility(View.VISIBLE);
            // Paths are site-relative, so the host prefix is added before use. The frame file
            // arrives in a callback and is shown as a one-item banner.
            FileUtils.getVideoFirstFrameImage("http://www.jobsite.example" + mySendedDemind.getVideo(), new FileUtils.OnGetFrameImageListener() {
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
                    intent.setDataAndType(Uri.parse("http://www.jobsite.example" + mySendedDemind.getVideo()), "video/*");
                    startActivity(intent);
                }
            });
        }else {
            ivVideoPlay.setVisibility(View.GONE);
            setBanner(mySendedDemind.getImg());
            // imgs, built here with the host prefix, is the list the photo preview opens on a
            // banner click.
            for (String img : mySendedDemind.getImg()) {
                imgs.add("http://www.jobsite.example" + img);
            }
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // The cast holds because imgs was created as an ArrayList above. The position
                    // picks which photo the preview starts on.
                    PhotoPreview.builder()
                            .setPhotos((ArrayList<String>) imgs)
                            .setCurrentItem(position)
                            .setShowDeleteButton(false)
                            .start(MyPublishDemindDetailActivity.this);
                }
            });
        }


    }

    private void setBanner(List<String> imgs) {
        // Skips setup when the activity is already finishing, for example when the frame callback
        // comes after the user has left.
        if (!isFinishing()) {
            // 圆点指示器
            banner.setBannerStyle(1);
            banner.setImages(imgs);
            banner.setImageLoader(new BannerImageLoader());
            banner.setBannerAnimation(Transformer.DepthPage);
            banner.isAutoPlay(false);
            banner.setDelayTime(1500);
            // 指示器靠右
            banner.setIndicatorGravity(7);
            banner.start();
        }
    }

    private void initDatas() {
        tvTitle.setText(mySendedDemind.getWork_title());
        // addtime holds seconds, and multiplying by 1000L gives Date its milliseconds in long
        // arithmetic. Example: 86400 becomes 86400000 ms and is shown as month and day only, such
        // as "01-02", depending on the time zone.
        tvAddDate.setText(new SimpleDateFormat("MM-dd").format(new Date(mySendedDemind.getAddtime() * 1000L)));
        tvAddress.setText("地址：" + mySendedDemind.getWork_address());
        tvPhone.setText("电话：" + mySendedDemind.getWork_phone());
        tvJobName.setText(mySendedDemind.getNeed_jobname());
        // Status 1 shows the searching label, and any other value shows the found label.
        tvStatus.setText(mySendedDemind.getWork_status() == 1 ? "找人中" : "已找到人");
        tvDesc.setText(mySendedDemind.getWork_des());
    }
}
