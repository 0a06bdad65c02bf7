package com.dortevo.sdk.bean;

/**
 * Posted by the input bar to ask the chat screen for a permission: "打开相机" or "开启录音".
 */
public class PermissionBean {
    private final String permission;

    public PermissionBean(String permission) {
        this.permission = permission;
    }

    public String getPermission() { return permission; }

    @Override
    public String toString() { return permission; }
}
