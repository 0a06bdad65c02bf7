package com.belritor.lyt.chat.manager.callback;

/**
 * 程序生命周期回调
 **/
public class LYTAppStatusCallback {
}
