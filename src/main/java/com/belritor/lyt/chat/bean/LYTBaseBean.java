/*
 * Empty common supertype for the chat room and result list beans below.
 */
package com.belritor.lyt.chat.bean;

public  class LYTBaseBean {
}
