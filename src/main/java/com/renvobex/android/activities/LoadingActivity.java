/*
 * A full-screen splash that asks the server for an ad, then forwards to MainActivity when an
 * appkey is stored and to LoginActivity otherwise. Without an ad (network error or non-success
 * code) it counts down 3 seconds. With an ad it waits until at least 1.5 s have passed since the
 * request, then counts down 6 seconds while showing the image. The skip button and the end of the
 * countdown both lead to countDownComplete.
 */
package com.renvobex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.renvobex.android.MainActivity;
import com.renvobex.android.R;
import com.renvobex.android.activities.login.LoginActivity;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.entity.ADEntity;
import com.renvobex.android.utils.image.GlideUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class LoadingActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.iv_ad) ImageView ivAd;
    @BindView(R.id.btn_jump) Button btnJump;

    /**
     * Created only in startTimer, so it stays null until a countdown begins; onDestroy checks for
     * that.
     */
    private CountDownTimer mTimer;
    private ADEntity mADEntity;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        ButterKnife.bind(this);
        loadDatas();
        btnJump.setOnClickListener(this);

    }

    private void startTimer(long count){
        // Ticks every second and shows the remaining whole seconds, e.g. 5999 ms left shows "5
        // 跳过".
        mTimer = new CountDownTimer(count,1000) {
            @Override public void onTick(long millisUntilFinished) {
                if (null != mADEntity) {//当服务器返回广告图片后，再显示跳过控件
                    btnJump.setVisibility(View.VISIBLE);
                    btnJump.setText(millisUntilFinished/1000 + " 跳过");
                }
            }

            @Override public void onFinish() {
                btnJump.setText("0 跳过");
                countDownComplete();
            }
        };
        mTimer.start();
    }

    private void loadDatas() {
        // Reference time for the minimum splash duration, measured later on the worker thread.
        final long startTime = System.currentTimeMillis();
        OkHttpUtils.post()
                .url("https://www.service-host.example/api.php?m=Api&c=Lunbo&a=ad")
                .build()
                .execute(new StringCallback() {
                    @Override public void onError(Call call, Exception e, int id) {
                        startTimer(3 * 1000);
                    }

                    @Override public void onResponse(String response, int id) {
                        BaseResponse<ADEntity> res = JSON
                                .parseObject(response, new TypeReference<BaseResponse<ADEntity>>() {
                                });
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            mADEntity = res.data;
                            // Keep the splash visible for at least 1.5 s before showing the ad
                            new Thread(new Runnable() {
                                @Override public void run() {
                                    // E.g. a reply after 400 ms sleeps 1100 ms first, while a
                                    // reply after 2000 ms posts at once; the sleep runs off the UI
                                    // thread so the screen stays responsive.
                                    long duration = System.currentTimeMillis() - startTime;
                                    if (duration <= 1500) {
                                        SystemClock.sleep(1500 - duration);
                                        runOnUiThread(mUiRunnable);
                                    } else {
                                        runOnUiThread(mUiRunnable);
                                    }
                                }
                            }).start();
                        } else {
                            startTimer(3 * 1000);
                        }
                    }
                });
    }

    /**
     * Posted to the UI thread; it starts the 6-second countdown and loads the ad by prefixing the
     * host to the entity's relative image path.
     */
    Runnable mUiRunnable = new Runnable() {
        @Override public void run() {
            if (isDestroyed()) {// 用户已离开启动页
                return;
            }
            startTimer(6 * 1000);
            GlideUtils.loadNetworkImage(LoadingActivity.this,"http://www.service-host.example" + mADEntity.getImg(),ivAd);
        }
    };

    /**
     * A stored appkey counts as logged in; finish removes the splash from the back stack.
     */
    private void countDownComplete() {
        Intent intent;
        if (App.getInstance().getAppkey() != null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
    /**
     * Navigates at once, then cancels the timer so its pending ticks and onFinish stop.
     */
    @Override public void onClick(View view) {
        countDownComplete();
        mTimer.cancel();
    }

    /**
     * Cancelling stops onTick and onFinish from touching views or starting another activity after
     * the splash is gone.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
