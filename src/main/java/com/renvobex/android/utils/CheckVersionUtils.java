package com.renvobex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckVersionUtils {

    /**
     * 获取当前app的版本号
     */
    public static String getCurrentVersion(Context context) {
        String versionName = "";
        // 获取packagemanager的实例
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static boolean hasNewVersion(String curVersion, String version) {
        String curStr = curVersion.replace(".", "");
        String newStr = version.replace(".", "");
        if (curStr.length() < 3) {
            curStr += "0";
        }

        if (newStr.length() < 3) {
            newStr += "0";
        }
        return Integer.valueOf(newStr) > Integer.valueOf(curStr);
    }


}
