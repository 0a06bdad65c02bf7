/*
 * Inherits all its behavior from Umeng's WXCallbackActivity and adds nothing.
 */
package com.jalvilin.lshworkuser.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
