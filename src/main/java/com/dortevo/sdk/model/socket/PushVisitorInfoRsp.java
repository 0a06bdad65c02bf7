/*
 * Marks a pushVisitorInfo push; it carries no payload beyond the method name set in its
 * superclass.
 */
package com.dortevo.sdk.model.socket;

public class PushVisitorInfoRsp extends ChatServerMsg {
}
