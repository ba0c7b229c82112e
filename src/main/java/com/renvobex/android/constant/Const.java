/*
 * Holds the app's fixed strings in three nested static holders: local file paths on external
 * storage, short key strings, and server endpoint URLs. The paths call Environment when AppFiles
 * is first initialized, so they are computed once per process and do not follow later storage
 * changes. Every endpoint is built by concatenating DOMAIN_NAME with literal query strings. That
 * makes them compile-time constants that Java inlines into the classes that use them, so an edited
 * value takes effect only after those classes are recompiled. Nothing here holds state or needs
 * setup.
 */
package com.renvobex.android.constant;

import android.os.Environment;

import java.io.File;

/**
 * description：常量封装类
 */
public class Const {
    /**
     * Both values are absolute paths joined from an Environment directory and a literal.
     * CROP_HEADER_IMAGE ends in a slash so callers append a file name to it, while
     * APK_DOWNLOAD_DIR already names a single .apk file inside the public Downloads folder rather
     * than a folder.
     */
    public static class AppFiles {
        /**
         * 剪切图片后保存的路径url
         */
        public static final String CROP_HEADER_IMAGE = Environment.getExternalStorageDirectory() + File.separator + "renvobex/";
        /**
         *apk下载保存路径url
         */
        public static final String APK_DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/renvobex.apk";
    }

    /**
     * Plain key strings with no behaviour. The constant name and its value often differ in form,
     * for example APP_STATE holds user_set_status, so search by the value, not the constant name,
     * when tracing where a key is used.
     */
    public static class Account {
        public static final String APP_KEY = "appkey";
        public static final String APP_ROLE = "role";
        public static final String APP_AGE = "age";
        public static final String APP_SEX = "sex";
        public static final String APP_BAOHUO = "baohuo";
        public static final String APP_PRICE = "price";
        public static final String APP_ID = "id";
        public static final String APP_IMG = "img";
        public static final String APP_PHONE = "phone";
        public static final String APP_USER_NAME = "username";
        public static final String APP_REAL_NAME = "real_name";
        public static final String APP_PASS_WORD = "password";
        public static final String APP_JOB_ID = "job_id";
        public static final String APP_JOB_NAME = "job_name";
        public static final String APP_ADDRESS = "address";
        public static final String APP_STATE="user_set_status";
    }

    /**
     * Each endpoint is DOMAIN_NAME followed by /api.php with m, c and a query parameters, and most
     * differ only in their c and a values. Pointing every endpoint at another server therefore
     * needs only DOMAIN_NAME changed.
     */
    public static class Api {
        public static final String DOMAIN_NAME = "https://www.jobsite.example";

        public static final String API_REGISTER = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=register";
        public static final String API_LOGIN = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=login";
        public static final String API_LOGIN_CHECK = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=login_check";
        public static final String API_FIND_PWD = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=get_pwd";
        public static final String API_SEND_SMS = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=senMail";
        public static final String API_MODIFI_PWD = DOMAIN_NAME + "/api.php?m=Api&c=UserInfo&a=editpwd";
        public static final String API_CHANGE_USERINFO = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=userinfo";
        public static final String API_CITY_LIST = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=cityList";
        public static final String API_GET_TOKENS = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=getTokens";
        public static final String API_SET_CITY = DOMAIN_NAME + "/api.php?m=Api&c=Login&a=setCity";
        public static final String API_GET_BANNER = DOMAIN_NAME + "/api.php?m=Api&c=Lunbo&a=lunbo";
        public static final String API_GET_JOBWORK = DOMAIN_NAME + "/api.php?m=Api&c=UserFindJob&a=get_job_work";
        public static final String API_GET_PUSH_WORK = DOMAIN_NAME + "/api.php?m=Api&c=UserFindJob&a=get_push_work";
        public static final String API_GET_AD = DOMAIN_NAME + "/api.php?m=Api&c=Lunbo&a=ad";
        public static final String API_GET_WORK_DETAIL = DOMAIN_NAME + "/api.php?m=Api&c=UserFindJob&a=get_work_detail";
        public static final String API_FIND_HISTORY = DOMAIN_NAME + "/api.php?m=Api&c=UserFindJob&a=find_history";
        public static final String API_DEL_PUSH_WORK = DOMAIN_NAME + "/api.php?m=Api&c=UserFindJob&a=del_push_work";
        public static final String API_DEL_WORK_HISTORY = DOMAIN_NAME + "/api.php?m=Api&c=UserFindJob&a=del_work_history";
        public static final String API_JOB_TYPE = DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=user_type";
        public static final String API_PHONE_WORK = DOMAIN_NAME+"/api.php?m=Api&c=UserFindJob&a=phone_work";

        public static final String API_NEARBY_WORKER_LIST=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=get_need_user";
        public static final String API_SEND_JOB=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=send_job";
        public static final String API_MY_SEND=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=my_send";
        public static final String API_CHANGE_STATUS=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=change_status";
        public static final String API_WORKER_INFO=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=get_userinfo";
        public static final String API_CALL_PHONE=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=phone_user";
        public static final String API_HISTORY_LIST=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=historyList";
        public static final String API_DEL_HISTORY=DOMAIN_NAME+"/api.php?m=Api&c=JobFindUser&a=del_history";

        public static final String API_USER_ADDRESS=DOMAIN_NAME+"/api.php?m=Api&c=UserInfo&a=user_address";
        /**
         * Holds the same URL as API_USER_ADDRESS, but the two are separate constants, so editing
         * one leaves the other pointing at the old action.
         */
        public static final String API_UPLOAD_USER_ADDRESS=DOMAIN_NAME+"/api.php?m=Api&c=UserInfo&a=user_address";

        public static final String API_LOG_OUT=DOMAIN_NAME+"/api.php?m=Api&c=Login&a=logout";
        //版本更新
        public static final  String API_VERSION =DOMAIN_NAME+"/api.php?m=Api&c=Lunbo&a=version";
        public static final String SHARE_URL = DOMAIN_NAME+"/api.php?m=api&c=Html&a=download";
        /**
         * Unlike the others, this points at a fixed file under /Uploads rather than an api.php
         * action, so it takes no query parameters.
         */
        public static final String QRCODE_IMAGE_URL =DOMAIN_NAME+ "/Uploads/ren.png";
    }
}
