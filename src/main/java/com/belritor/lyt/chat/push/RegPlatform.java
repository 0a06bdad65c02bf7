package com.belritor.lyt.chat.push;

/**
 * The vendor push service a registration id comes from.
 */
public enum RegPlatform {
    Xiaomi, Meizu
}
