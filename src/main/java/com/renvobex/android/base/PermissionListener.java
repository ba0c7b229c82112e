/*
 * Callbacks for BaseActivity.requestRuntimePermission: all granted, or the list of refused
 * permissions.
 */
package com.renvobex.android.base;

import java.util.List;

/**
 * @desc: 动态申请权限的接口
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);
}
