package com.belritor.lyt.chat.config;

import com.belritor.lyt.chat.bean.LYTMQTTInfo;

/**
 * Chat client settings. In the implementation, most getters and setters pass straight through to
 * LYTChatConfigManager.
 */
public interface LYTChatConfig {

    /**
     * 初始化相关配置
     */
    void initConfig();

    /**
     * 设置userId
     * @param userId
     */
    void setUserId(String userId);

    /**
     * 获取用户id
     * @return
     */
    String getUserId();

    /**
     * 获取登录人信息
     *
     * @return
     */
    String getUserName();

    /**
     * 获取企业号
     * @return
     */
    String getCompanyCode();

    /**
     * 设置企业号
     * @param companyCode
     */
    void setCompanyCode(String companyCode);


    /**
     * 手机类型
     *
     * @param types
     */
    void setClientType(int types);


    /**
     * 获取手机类型
     *
     * @return
     */
    int getClientType();

    /**
     * 1为单独功能 2为集合功能
     *
     * @return
     */
    int getFunction();

    /**
     * 1为单独功能 2为集合功能
     *
     * @param function
     */
    void setFunction(int function);


    String getAppSecret();

    void setAppSecret(String appSecret);

    String getAppkey();

    void setAppkey(String appkey);

    /**
     * TOKEN
     *
     * @return
     */
    String getToken();

    /**
     * TOKEN
     *
     * @param token
     */
    void setToken(String token);

    /**
     * Takes the MQTT setting as a raw string. The implementation also drops its cached
     * LYTMQTTInfo, so the next read reloads it.
     */
    void setLYTMQTT(String value);

    void setLYTMQTTInfo(LYTMQTTInfo lytmqttInfo);

    LYTMQTTInfo getLYTMQTTInfo();

    /**
     * Group flag is read from and written to storage on every call, with no caching.
     */
    boolean getUserGroupFlag();

    void setUserGroupFlag(boolean isUserGroup);
}
