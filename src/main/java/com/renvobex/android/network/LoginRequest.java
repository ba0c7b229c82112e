/*
 * Sends account requests: login, registration, a login check by device serial, email verification,
 * token fetch, password reset and password change. Each method fires one form POST and passes the
 * raw response text to the caller's StringCallback; nothing is parsed or kept here. Only modifiPwd
 * adds the app key from App, so only it depends on App holding one, while the others send just the
 * values passed in.
 */
package com.renvobex.android.network;

import com.renvobex.android.base.App;
import com.renvobex.android.utils.MD5Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

public class LoginRequest {

    /**
     * 请求登录
     *
     * @param phone
     * @param psw
     * @param uniqueId
     * @param callback
     */
    public void login(String phone, String psw, String uniqueId, StringCallback callback) {
        // The server sees the form field names, not the Java parameter names: the phone goes in
        // username and uniqueId goes in serials.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Login&a=login")
                .addParams("username", phone)
                .addParams("password", psw)
                .addParams("serials", uniqueId)
                .build()
                .execute(callback);
    }

    /**
     * 注册
     *
     * @param params
     * @param callback
     */
    public void register(Map<String, String> params, StringCallback callback) {
        // The map is sent as the whole form body, so the caller chooses every field name; nothing
        // here adds the app key or any other field.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Login&a=register")
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 登录时记录一下相关信息
     *
     * @param callback
     */
    public void loginCheck(String serials, StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Login&a=login_check")
                .addParams("serials", serials)
                .build()
                .execute(callback);
    }

    /**
     * 获取邮件进行验证
     *
     * @param email
     * @param token
     * @param callback
     */
    public void sendSms(String email, String token, StringCallback callback) {
        // The token argument is not sent as given: it is appended to the email and the combined
        // string goes through MD5Utils.encrypt, so the sent token field changes whenever either
        // the email or the token changes.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Login&a=senMail")
                .addParams("username", email)
                .addParams("token", MD5Utils.encrypt(email + token))
                .build()
                .execute(callback);
    }

    /**
     * 获取 token
     *
     * @param callback
     */
    public void getTokens(StringCallback callback) {
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Login&a=getTokens")
                .build()
                .execute(callback);
    }

    /**
     * 找回密码
     *
     * @param callback
     */
    public void findPwd(String email, String pwd, String serials, StringCallback callback) {
        // As in login, the email travels in the username field and the device serial in serials.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=Login&a=get_pwd")
                .addParams("username", email)
                .addParams("password", pwd)
                .addParams("serials", serials)
                .build()
                .execute(callback);
    }

    /**
     * 修改密码
     *
     * @param pwd
     * @param oldPwd
     * @param callback
     */
    public void modifiPwd(String pwd, String oldPwd, StringCallback callback) {
        // The new password goes in pwd and the current one in oldpwd; the parameter order is new
        // first, then old, so swapping the arguments would send them in the wrong fields.
        OkHttpUtils
                .post()
                .url("https://www.hiring.example/api.php?m=Api&c=UserInfo&a=editpwd")
                .addParams("appkey", App.getInstance().getAppkey())
                .addParams("pwd", pwd)
                .addParams("oldpwd", oldPwd)
                .build()
                .execute(callback);
    }



}
