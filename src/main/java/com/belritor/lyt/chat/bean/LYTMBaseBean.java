/*
 * Empty supertype shared by the LYTMResult and LYTMResultList message envelopes.
 */
package com.belritor.lyt.chat.bean;

public class LYTMBaseBean {
}
