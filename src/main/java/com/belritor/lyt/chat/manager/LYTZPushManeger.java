package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.function.LYTPushFunction;

/**
 * Push worker; vendor registration runs through push.PushSdkHelper.
 */
public class LYTZPushManeger implements LYTPushFunction {
}
