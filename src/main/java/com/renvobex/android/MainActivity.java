/*
 * Hosts the main tabbed screen: a RadioGroup tab bar drives a ViewPager whose pages are built once
 * in initFragments, depending on the logged-in user's role. On creation it asks for location
 * permissions and, if they are granted, registers itself as the Baidu location listener. Each fix
 * goes through onReceiveLocation into getCityList, which matches the reported city name against
 * the server's city list, caches the match and posts it through setUserCity. Each onStart asks the
 * server for the latest app version and, when it is newer, offers a dialog that leads to a storage
 * permission request and a download dialog fragment.
 */
package com.renvobex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.renvobex.android.base.App;
import com.renvobex.android.base.BaseActivity;
import com.renvobex.android.base.BaseResponse;
import com.renvobex.android.base.CacheManager;
import com.renvobex.android.base.PermissionListener;
import com.renvobex.android.constant.Const;
import com.renvobex.android.entity.AppUpdateEntity;
import com.renvobex.android.entity.CityEntity;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.fragments.DownloadProgressFragment;
import com.renvobex.android.fragments.LiveFindPeopleFragment;
import com.renvobex.android.fragments.MineFragment;
import com.renvobex.android.fragments.PeopleFindLiveFragment;
import com.renvobex.android.service.BaiduLocationService;
import com.renvobex.android.utils.BaiduLocationUtils;
import com.renvobex.android.utils.CheckVersionUtils;
import com.renvobex.android.utils.LogUtil;
import com.renvobex.android.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Implements both listeners, so the same instance handles tab changes and is handed to
 * BaiduLocationUtils.init as the location listener.
 */
public class MainActivity extends BaseActivity implements RadioGroup
        .OnCheckedChangeListener,BDLocationListener{

    @BindView(R.id.tabbar) RadioGroup mTabBar;
    @BindView(R.id.container) ViewPager mViewPager;
    @BindView(R.id.renzhaohuo) RadioButton renzhaohuo;

    /**
     * Built in initFragments with two or three pages depending on role; the adapter returns these
     * exact instances by position.
     */
    private List<Fragment> mFragments;
    /**
     * Last selected page; it starts at 0, so the first page shows when the activity is created.
     */
    private int mPageIndex;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before any use of the annotated views below.
        ButterKnife.bind(this);
        mTabBar.setOnCheckedChangeListener(this);
        // Reads the stored user data to decide which pages exist, and may hide the renzhaohuo tab.
        initFragments();
        // Fine and coarse location are requested together; tracking starts only in onGranted, so
        // on denial no fixes arrive and the city lookup never runs.
        String [] permissions= {"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"};
        requestRuntimePermission(permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                BaiduLocationUtils.init(MainActivity.this,MainActivity.this,0);
                BaiduLocationUtils.startListener();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                ToastUtils.showToast(MainActivity.this,"请到设置中打开定位权限，否则有些功能无法正常使用！");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this activity repeats the request and can show
        // the dialog again.
        autoUpdateVersion();
    }

    /**
     * Fetches the latest version info and shows an update dialog only when CheckVersionUtils
     * reports it newer than the installed one; network errors are ignored silently.
     */
    private void autoUpdateVersion() {
        OkHttpUtils.post()
                .url("https://www.service-host.example/api.php?m=Api&c=Lunbo&a=version")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseResponse<AppUpdateEntity> res = JSON
                                .parseObject(response, new TypeReference<BaseResponse<AppUpdateEntity>>() {
                                });
                        // Any non-success code ends here without showing anything.
                        if (res.code == BaseResponse.CODE_SUCCESS) {
                            final AppUpdateEntity updateEntity = res.data;
                            String currentVersion = CheckVersionUtils
                                    .getCurrentVersion(MainActivity.this);
                            boolean isUpdate = CheckVersionUtils
                                    .hasNewVersion(currentVersion, updateEntity.getVersion());
                            if (isUpdate) {
                                AlertDialog.Builder builder = new AlertDialog
                                        .Builder(MainActivity.this);
                                builder.setTitle("应用更新");
                                builder.setMessage(
                                        "最新版本：v" + updateEntity.getVersion() + "\n\n更新内容："
                                                + "暂无版本信息");
                                // Updating is wired to the negative button and postponing to the
                                // positive one, which decides where each sits in the dialog.
                                builder.setNegativeButton("立即更新",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog,
                                                    int which) {
                                                // Writing the APK needs external storage, so the
                                                // permission is asked only when the user taps; the
                                                // update dialog is dismissed only after it is
                                                // granted.
                                                String [] permissions= {"android.permission.WRITE_EXTERNAL_STORAGE"};
                                                requestRuntimePermission(permissions, new PermissionListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        File apkDir = new File(Const.AppFiles.APK_DOWNLOAD_DIR);
                                                        if (apkDir.exists()) {
                                                            apkDir.delete(); //删除之前下载的安装包目录
                                                        }
                                                        dialog.dismiss();
                                                        DownloadProgressFragment downloadProgressFragment = new DownloadProgressFragment();
                                                        Bundle bundle = new Bundle();
                                                        // The version entity travels as a Serializable under
                                                        // the key "AppUpdateVersion"; the receiving fragment
                                                        // has to use the same key to get it back.
                                                        bundle.putSerializable("AppUpdateVersion",updateEntity);
                                                        downloadProgressFragment.setArguments(bundle);
                                                        // Shown as a dialog over the current screen, with no
                                                        // tag.
                                                        downloadProgressFragment.setShowsDialog(true);
                                                        downloadProgressFragment.show(getSupportFragmentManager(),null);
                                                    }

                                                    @Override
                                                    public void onDenied(List<String> deniedPermission) {
                                                        ToastUtils.showToast(MainActivity.this,"请到系统设置中打开SD读写权限");
                                                    }
                                                });
                                            }
                                        });
                                builder.setPositiveButton("下次再说",
                                        new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    }
                });
    }

    /**
     * Stops location updates while the activity is not visible; in this class only the permission
     * callback in onCreate starts them.
     */
    @Override protected void onStop() {
        super.onStop();
        BaiduLocationUtils.stopListener();
    }

    /**
     * Resolves the located city name to a server city id; a null city skips everything. For
     * example, a located city "Hangzhou City" matches a list entry named "Hangzhou", because the
     * check is whether the located string contains the entry name.
     */
    private void getCityList(final String city){
        if (city != null ){
            OkHttpUtils.post()
                    .url("https://www.service-host.example/api.php?m=Api&c=Login&a=cityList")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Runs on any reply, even a failed code: the listener in this activity
                            // stops and further tracking is handed to BaiduLocationService.
                            BaiduLocationUtils.stopListener();
                            startService(new Intent(getContext(), BaiduLocationService.class));
                            BaseResponse<List<CityEntity>> res = JSON
                                    .parseObject(response, new TypeReference<BaseResponse<List<CityEntity>>>() {
                                    });
                            if (res.code == BaseResponse.CODE_SUCCESS) {
                                List<CityEntity> cityLists = res.data;
                                // The whole list is cached before matching, so it is stored even
                                // when no entry matches.
                                CacheManager.getInstance().setCityLists(cityLists);
                                for (CityEntity cityEntity: cityLists) {
                                    // Substring matching lets several entries match; the break
                                    // keeps only the first one in list order.
                                    if(city.contains(cityEntity.getName())){
                                        LogUtil.d("city:"+cityEntity.getName()+cityEntity.getId());
                                        String cityId =  cityEntity.getId();
                                        CacheManager.getInstance().setCityId(cityId);
                                        setUserCity(cityId);
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Posts the chosen city id together with the user's appkey; the reply is only logged and
     * failures are ignored.
     */
    private void setUserCity(String cityId) {
        OkHttpUtils.post().url("https://www.service-host.example/api.php?m=Api&c=Login&a=setCity")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("cityid", cityId)
                .build().execute(new StringCallback() {
            @Override public void onError(Call call, Exception e, int id) {
            }

            @Override public void onResponse(String response, int id) {
                LogUtil.d(response);
            }
        });
    }

    /**
     * Page order is LiveFindPeopleFragment, then PeopleFindLiveFragment for any role other than
     * "顾客", then MineFragment. That role instead gets two pages and its renzhaohuo tab is hidden.
     */
    private void initFragments(){

        mFragments = new ArrayList<>();
        mFragments.add(new LiveFindPeopleFragment());
        UserEntity userEntity = App.getInstance().getUserData();
        // The literal is compared first, so a null role counts as not equal and still gets the
        // extra page.
        if (!"顾客".equals(userEntity.getRole())) {
            mFragments.add(new PeopleFindLiveFragment());
        } else {
            renzhaohuo.setVisibility(View.GONE);
        }
        mFragments.add(new MineFragment());

        mViewPager.setAdapter(new TabbarPageAdapter(getSupportFragmentManager()));
        // Keeps every page in memory (limit = count − 1, e.g. 2 with three pages), so switching
        // tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        setCurrentIndex(mPageIndex);
    }

    /**
     * Maps each tab id to a fixed page index: huozhaoren to 0, renzhaohuo to 1, mine to 2; any
     * other id leaves the page unchanged.
     */
    @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.mine:
                mPageIndex = 2;
                setCurrentIndex(mPageIndex);
                break;
            case R.id.huozhaoren:
                mPageIndex = 0;
                setCurrentIndex(mPageIndex);
                break;
            case R.id.renzhaohuo:
                mPageIndex = 1;
                setCurrentIndex(mPageIndex);
                break;
        }
    }

    private void setCurrentIndex(int index){
        // Passing false skips the slide animation, so the switch is immediate like a tab.
        mViewPager.setCurrentItem(index, false);
    }

    /**
     * Only the network-exception type shows a toast; every other result type goes to getCityList
     * with whatever city the fix carries.
     */
    @Override public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation.getLocType() == BDLocation.TypeNetWorkException){
            ToastUtils.showToast(this,"定位失败，请检查您的网络");
        }else {
            getCityList(bdLocation.getCity());
            LogUtil.d(bdLocation.getCity());
        }
    }

    /**
     * Required by BDLocationListener; hotspot messages are not used here.
     */
    @Override public void onConnectHotSpotMessage(String s, int i) {

    }

    /**
     * An inner class so it can read the activity's mFragments; getItem hands out the stored
     * instances instead of creating new ones.
     */
    class TabbarPageAdapter extends FragmentPagerAdapter {

        public TabbarPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override public int getCount() {
            return mFragments.size();
        }
    }
}
