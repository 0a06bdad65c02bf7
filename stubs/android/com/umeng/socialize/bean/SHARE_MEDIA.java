// Stand-in for the umeng share SDK's SHARE_MEDIA: the platforms the app lists.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA, SMS
}
