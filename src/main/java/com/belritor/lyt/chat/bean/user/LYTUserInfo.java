package com.belritor.lyt.chat.bean.user;

/**
 * Public-field holder only; it does not extend LYTBaseBean.
 */
public class LYTUserInfo {

    public String id; //用户id
    public String name; //用户姓名
    public String iocn; //用户头像
}
