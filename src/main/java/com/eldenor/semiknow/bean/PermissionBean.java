/*
 * Holds one permission explanation fixed at construction: there are no setters, though the
 * permission list is kept as the same reference passed in, so changes to that list still show.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * 权限说明列表项：type 0-位置 1-相机 2-麦克风 3-相册
 */
public class PermissionBean {
    private int type;
    private String title;
    private String content;
    private List<String> permission;

    public PermissionBean(int type, String title, String content, List<String> permission) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.permission = permission;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPermission() {
        return permission;
    }
}
