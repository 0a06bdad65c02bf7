/*
 * Declares no methods of its own, so only subListener from LYTFunction applies.
 */
package com.belritor.lyt.chat.function;

public interface LYTMQTTFunction extends LYTFunction {
}
