/*
 * Gathers the protocol's message type codes as four-digit string constants, each with its meaning
 * in a trailing comment. The leading digits group them: 1xxx codes are session and account
 * requests, 2000 and 21xx are group administration, 22xx are chat content with its revoke and burn
 * deletion, 23xx is sync, 24xx are receipts, and 25xx cover lawyer-service, broadcast and group or
 * session notices. The values are strings, so they compare by equals, not by ==.
 */
package com.belritor.lyt.chat.mqtt.impl;

public class LYTMessageType {
    private static final String TYPE_1000 = "1000";       //登录
    private static final String TYPE_1001 = "1001";       //登出
    private static final String TYPE_1002 = "1002";       //下线
    private static final String TYPE_1003 = "1003";       //强退
    private static final String TYPE_1004 = "1004";       //修改密码
    private static final String TYPE_1005 = "1005";       //发送验证码
    private static final String TYPE_1006 = "1006";       //用户数据同步请求
    private static final String TYPE_1007 = "1007";       //文件上传完毕请求合并
    private static final String TYPE_1008 = "1008";       //SESAME用户详情查询
    private static final String TYPE_1009 = "1009";       //耗损测试使用

    /**
     * The two multi-login codes sit at the end of the 1xxx block, apart from the 1000–1009 run.
     */
    private static final String TYPE_1998 = "1998";       //多点登录提醒
    private static final String TYPE_1999 = "1999";       //多点登录踢出

    // 群组管理
    private static final String TYPE_2000 = "2000";       //群属性更改
    private static final String TYPE_2100 = "2100";       //创建
    private static final String TYPE_2101 = "2101";       //解散
    private static final String TYPE_2102 = "2102";       //踢出成员-调取解散接口
    private static final String TYPE_2103 = "2103";       //退群
    private static final String TYPE_2108 = "2108";       //修改群名称
    private static final String TYPE_2109 = "2109";       //修改群属性
    private static final String TYPE_2110 = "2110";       //修改群成员属性

    // 聊天消息
    private static final String TYPE_2201 = "2201";       //文本
    private static final String TYPE_2202 = "2202";       //语音
    private static final String TYPE_2203 = "2203";       //图片
    private static final String TYPE_2204 = "2204";       //位置
    private static final String TYPE_2205 = "2205";       //带有地址的图片
    private static final String TYPE_2206 = "2206";       //音视频聊天
    private static final String TYPE_2207 = "2207";       //视频

    /**
     * Revoke and burn deletion use 229x, after the content codes 2201–2207.
     */
    private static final String TYPE_2291 = "2291";       //撤回
    private static final String TYPE_2292 = "2292";       //删除阅后即焚

    private static final String TYPE_2301 = "2301";       //相关人（个人或群组）消息同步
    private static final String TYPE_2401 = "2401";       //消息回执(阅读状态)
    private static final String TYPE_2402 = "2402";       //消息回执(状态接收（是否发送到服务器）)

    // 律师在线
    private static final String TYPE_2501 = "2501";       //律师订单
    private static final String TYPE_2502 = "2502";       //律师礼物
    private static final String TYPE_2503 = "2503";       //客户端消息
    private static final String TYPE_2504 = "2504";       //内新消息
    private static final String TYPE_2505 = "2505";       //律师系统消息
    private static final String TYPE_2506 = "2506";       //律师在线

    // 广播类消息
    private static final String TYPE_2507 = "2507";       //群发小助手消息
    /**
     * Comment messages use 2581, outside the 2501–2507 run.
     */
    private static final String TYPE_2581 = "2581";       //评论消息

    private static final String TYPE_2591 = "2591";       //群创建完毕

    private static final String TYPE_25923 = "2592";      //无名会话
}
