/*
 * Splits outcomes into login success, login failure and MQ connection failure, and each failure
 * carries a Throwable.
 */
package com.belritor.lyt.chat.manager.listener;

import com.belritor.lyt.chat.manager.subscriber.LYTListener;

/*
 * 用户登陆请求 返回成功
 **/
public interface LYTLoginListener extends LYTListener{
    void onLoginSuccess();
    void onLoginError(Throwable exception);
    void onMQConnectionError(Throwable exception);
}
