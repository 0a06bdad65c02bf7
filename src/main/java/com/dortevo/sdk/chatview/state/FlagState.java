/*
 * Holds one mutable flag that stops emoji redraws while true.
 */
package com.dortevo.sdk.chatview.state;

public final class FlagState {

    // 为true时暂停表情动画的刷新
    public boolean suppressed = false;
}
