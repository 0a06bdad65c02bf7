/*
 * Holds string constants for the SDK's message topics and for the numeric type codes of server
 * pushes. Only the four topic names are public. The type codes are private, so only code inside
 * this class can read them. They are grouped in blocks by leading digit, and within each block the
 * code values rise in order.
 */
package com.belritor.lyt.chat.manager;

/**
 * The class declares only static final String fields and no methods, so callers read the constants
 * through the class name and never need an instance.
 */
public class TopicConfig {
    /**
     * 消息主题
     */
    public static final String TOPIC_SEND_MESSAGE = "sdk_send";

    /**
     * Three of the public topics share the sdk_ prefix and differ only in the suffix after it.
     */
    public static final String TOPIC_READ_MESSAGE = "sdk_read";
    /**
     * Unlike the other topics, this value is the constant's own name, so it differs from every
     * sdk_ topic and can never equal one of them.
     */
    public static final String TOPIC_UNKNOWN = "TOPIC_UNKNOWN";
    public static final String TOPIC_RECEIVE_MESSAGE = "sdk_receive";


    /**
     * 服务器推送消息类型
     **/
    // 注册账号
    private static final String TYPE_1000 = "1000";
    // 登录
    private static final String TYPE_1001 = "1001";
    // 注销
    private static final String TYPE_1002 = "1002";

    // 激活账号
    private static final String TYPE_1003 = "1003";
    // 查询账号激活状态
    private static final String TYPE_1004 = "1004";
    // 获取账号信息
    private static final String TYPE_1005 = "1005";
    // 修改密码
    private static final String TYPE_1006 = "1006";
    // 重置密码
    private static final String TYPE_1007 = "1007";
    // 解绑设备
    private static final String TYPE_1008 = "1008";
    // 获取多个账号信息
    private static final String TYPE_1009 = "1009";
    // 获取登陆域名
    private static final String TYPE_1998 = "1998";
    // 获取空闲资源域名
    private static final String TYPE_1999 = "1999";

    // 发送消息
    private static final String TYPE_2000 = "2000";

    // 修改用户信息
    private static final String TYPE_2100 = "2100";
    // 修改机构信息
    private static final String TYPE_2101 = "2101";
    // 删除消息
    private static final String TYPE_2102 = "2102";
    // 批量删除消息
    private static final String TYPE_2103 = "2103";
    // 修改接收消息类型
    private static final String TYPE_2108 = "2108";
    // 查询群聊在线消息数量
    private static final String TYPE_2109 = "2109";
    // 查询群成员在线状态
    private static final String TYPE_2110 = "2110";

    // 查询群聊列表
    private static final String TYPE_2201 = "2201";
    // 邀请用户加入群聊
    private static final String TYPE_2202 = "2202";
    // 踢用户出群聊
    private static final String TYPE_2203 = "2203";
    // 群聊管理员变更
    private static final String TYPE_2204 = "2204";
    // 设置群成员备注信息
    private static final String TYPE_2205 = "2205";
    // 加入群聊
    private static final String TYPE_2206 = "2206";
    // 删除群聊
    private static final String TYPE_2207 = "2207";
    // 查询群聊成员
    private static final String TYPE_2291 = "2291";
    // 查询群聊信息
    private static final String TYPE_2292 = "2292";

    // 根据群成员Ids查询群聊信息
    private static final String TYPE_2301 = "2301";

    // 查询群通知
    private static final String TYPE_2401 = "2401";
    // 删除群通知
    private static final String TYPE_2402 = "2402";

    // 创建聊天室
    private static final String TYPE_2501 = "2501";
    // 加入聊天室
    private static final String TYPE_2502 = "2502";
    // 邀请群成员加入聊天室
    private static final String TYPE_2503 = "2503";
    // 删除群聊
    private static final String TYPE_2504 = "2504";
    // 删除聊天室
    private static final String TYPE_2505 = "2505";
    // 查询聊天室列表
    private static final String TYPE_2506 = "2506";
    // 查询聊天室信息
    private static final String TYPE_2507 = "2507";
    // 查询聊天室成员
    private static final String TYPE_2591 = "2591";
    private static final String TYPE_25923 = "2592";


}
