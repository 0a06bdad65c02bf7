/*
 * An empty class: it declares no fields and no methods.
 */
package com.belritor.lyt.chat.bean.msg;

public class LYTZBase {
}
