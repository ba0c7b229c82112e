/*
 * Reads the installed app's version name and compares dotted version strings numerically, one
 * segment at a time.
 */
package com.renvobex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckVersionUtils {

    /**
     * 获取当前app的版本号
     */
    public static String getCurrentVersion(Context context) {
        // If the package lookup throws, this empty starting value is what gets returned.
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

    /**
     * 逐段比较版本号（如 1.10 新于 1.9），每段只取开头的数字，缺少的段按 0 计
     */
    public static boolean hasNewVersion(String curVersion, String version) {
        String[] curStr = curVersion.split("\\.");
        String[] newStr = version.split("\\.");
        for (int i = 0; i < Math.max(curStr.length, newStr.length); i++) {
            // Everything from the first non-digit onward is cut off and "0" is put in front, so a
            // segment with no leading digits parses as 0: "3rc1" becomes 3 and "beta" becomes 0.
            // Comparing "1.9" with "1.10" finds the first segments equal, then compares 9 with 10
            // and returns true.
            int cur = i < curStr.length ? Integer.parseInt("0" + curStr[i].replaceAll("\\D.*", "")) : 0;
            int latest = i < newStr.length ? Integer.parseInt("0" + newStr[i].replaceAll("\\D.*", "")) : 0;
            if (cur != latest) {
                return latest > cur;
            }
        }
        return false;
    }


}
