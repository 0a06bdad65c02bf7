package com.belritor.lyt.chat.bean;

/**
 * data of a reply that only reports success.
 */
public class LYTResultInfo {
}
