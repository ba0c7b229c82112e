/*
 * Runs as a started Android service that feeds device location from the Baidu location SDK into
 * the app. A start request registers the service as the listener through BaiduLocationUtils and
 * starts listening. Each fix that is not a network exception is stored in CacheManager and also
 * posted to the server along with the app key; a network-exception fix only shows a toast.
 * Destroying the service stops the listener.
 */
package com.renvobex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.renvobex.android.base.App;
import com.renvobex.android.base.CacheManager;
import com.renvobex.android.utils.BaiduLocationUtils;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BaiduLocationService extends Service implements BDLocationListener {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("service");
        // This runs on every start request, so starting the service again re-initializes
        // BaiduLocationUtils and restarts the listener, with this service as the callback target.
        BaiduLocationUtils.init(getBaseContext(), this, 10 * 1000);
        BaiduLocationUtils.startListener();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        LogUtil.d("service");

        // Only TypeNetWorkException is treated as failure here; every other location type takes
        // the branch that caches and uploads the coordinates.
        if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
            ToastUtils.showToast(getApplicationContext(), "定位失败，请检查您的网络");
        } else {
            String lat = String.valueOf(bdLocation.getLatitude());
            String lon = String.valueOf(bdLocation.getLongitude());
            String address = bdLocation.getAddrStr();
            // The coordinates are cached as strings before the upload starts, so the cache is
            // updated even when the request later fails.
            CacheManager.getInstance().setLat(lat);
            CacheManager.getInstance().setLon(lon);
            CacheManager.getInstance().setAddress(address);
            OkHttpUtils
                    .post()
                    .url("https://www.hiring.example/api.php?m=Api&c=UserInfo&a=user_address")
                    .addParams("appkey", App.getInstance().getAppkey())
                    .addParams("lon", lon)
                    .addParams("lat", lat)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {

                        }
                    });
        }

    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaiduLocationUtils.stopListener();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it can only be started and
        // stopped.
        return null;
    }
}
