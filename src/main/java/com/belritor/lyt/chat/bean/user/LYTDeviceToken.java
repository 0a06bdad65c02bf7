/*
 * Public-field holder that pairs a user id with a device token, OS code, manufacturer and version.
 */
package com.belritor.lyt.chat.bean.user;

import com.belritor.lyt.chat.bean.LYTBaseBean;

public class LYTDeviceToken extends LYTBaseBean {

    public String deviceToken;
    public String userId;
    public int os;
    public String manufacture;
    public String version;
}
