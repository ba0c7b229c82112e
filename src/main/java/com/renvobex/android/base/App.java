/*
 * Application subclass that, in onCreate, installs the crash handler, builds one OkHttpClient
 * shared by OkHttpUtils and Glide, publishes itself as the static instance, and starts the map,
 * refresh-layout, push and share libraries. The other methods read and clear the logged-in user's
 * data in PrefUtils preferences, turning stored codes such as "1" into display labels. Each of
 * them reads the preferences afresh rather than relying on the cached fields.
 */
package com.renvobex.android.base;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.mob.MobApplication;
import com.renvobex.android.CrashHandler;
import com.renvobex.android.entity.UserEntity;
import com.renvobex.android.utils.PrefUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class App extends MobApplication {

    /**
     * Assigned in onCreate only after the HTTP and Glide setup, so getInstance returns null until
     * that point of startup.
     */
    public static App mContext;

    private String mAppkey;

    /**
     * Replaced by a freshly built entity on each getUserData call.
     */
    private UserEntity mUserEntity;

    public static App getInstance() {
        return mContext;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in onCreate, before any other library is initialised.
        CrashHandler.getInstance().init(this);

        // Every OkHttpUtils request shares this client: 10 s connect and read timeouts, with
        // traffic logged under the tag "renvobex".
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("renvobex", true))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS);
        // The setting renvobex.server sends every request to that server, path and query kept.
        final String server = System.getProperty("renvobex.server");
        if (server != null) {
            final HttpUrl to = HttpUrl.parse(server);
            builder.addInterceptor(new Interceptor() {
                @Override public Response intercept(Chain chain) throws IOException {
                    HttpUrl url = chain.request().url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            });
        }
        OkHttpClient okHttpClient = builder.build();

        // Built once here, so the timeouts, logging and optional rewrite apply to image loads as
        // well as API calls.
        OkHttpUtils.initClient(okHttpClient);
        // Glide loads its images through the same client.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));

        //初始化
        mContext = this;

        //首先在您的Application中设置此值
        SDKInitializer.initialize(this);

        // Refresh layouts that set no header or footer of their own get these classes, which are
        // passed by name.
        TwinklingRefreshLayout.setDefaultHeader(ProgressLayout.class.getName());

        TwinklingRefreshLayout.setDefaultFooter(LoadingView.class.getName());
        JPushInterface.init(this);
        ShareSDK.initSDK(this);

    }


    /**
     * 获取用户信息
     */
    public UserEntity getUserData() {
        // Builds a new entity from preferences on every call. A flag stored as "1" becomes the
        // first label, and any other non-null value becomes the second, so sex "0" gives 女. A
        // missing key leaves that field unset.
        mUserEntity = new UserEntity();
        PrefUtils prefUtils = PrefUtils.getInstance(this);
        String appkey = prefUtils.getString("appkey");
        String img = prefUtils.getString("img");
        String sex = prefUtils.getString("sex");
        String address = prefUtils.getString("address");
        String id = prefUtils.getString("id");
        String user_set_state = prefUtils.getString("user_set_status");
        String realName = prefUtils.getString("real_name");
        String role = prefUtils.getString("role");
        String username = prefUtils.getString("username");
        String age = prefUtils.getString("age");
        String price = prefUtils.getString("price");
        String baohuo = prefUtils.getString("baohuo");
        String jobId = prefUtils.getString("job_id");
        String jobName = prefUtils.getString("job_name");
        String phone = prefUtils.getString("phone");

        mUserEntity.setAppkey(appkey);
        if (sex != null) {
            mUserEntity.setSex(sex.equals("1") ? "男" : "女");//1男
        }
        mUserEntity.setAddress(address);
        mUserEntity.setId(id);
        if (user_set_state != null) {
            mUserEntity.setUser_set_status(user_set_state.equals("1") ? "在线接活" : "下线隐身");
        }
        mUserEntity.setReal_name(realName);
        if (role != null) {
            mUserEntity.setRole(role.equals("1") ? "工人" : "顾客");
        }
        mUserEntity.setUsername(username);
        mUserEntity.setAge(age);
        mUserEntity.setPrice(price);
        mUserEntity.setImg(img);
        mUserEntity.setJob_id(jobId);
        mUserEntity.setJob_name(jobName);
        mUserEntity.setPhone(phone);
        if (baohuo != null) {
            mUserEntity.setBaohuo(baohuo.equals("1") ? "是" : "否");
        }
        return mUserEntity;
    }

    /**
     * Wipes every stored preference, then writes back only username and password. After that,
     * appkey, id and role come back as whatever PrefUtils returns for a missing key.
     */
    public void clearUserData() {
        String username = PrefUtils.getInstance(this).getString("username");
        String password = PrefUtils.getInstance(this).getString("password");
        PrefUtils.getInstance(this).removeAll();
        PrefUtils.getInstance(this).putString("username", username);
        PrefUtils.getInstance(this).putString("password", password);

    }

    public String getAppkey() {
        // Reads the stored appkey on every call rather than returning the earlier mAppkey.
        mAppkey = PrefUtils.getInstance(this).getString("appkey");
        return mAppkey;
    }


    /**
     * The logged-in user's id (getUserId is taken: ContextWrapper has an int getUserId).
     */
    public String getCurrentUserId() {
        return PrefUtils.getInstance(this).getString("id");
    }

    public boolean isWorker() {
        // Putting the constant first makes a missing role give false; it uses the same "1" means
        // worker rule as getUserData.
        return "1".equals(PrefUtils.getInstance(this).getString("role"));
    }

}
