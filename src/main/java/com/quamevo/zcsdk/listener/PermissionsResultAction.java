/*
 * Receives the outcome of a runtime permission request: either granted, or the name of the denied
 * permission.
 */
package com.quamevo.zcsdk.listener;

/**
 * <li>Description:动态权限申请回调接口
 */
public interface PermissionsResultAction {
    public void onGranted();

    public void onDenied(String permission);
}
