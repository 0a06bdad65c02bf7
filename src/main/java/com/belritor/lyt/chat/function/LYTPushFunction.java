/*
 * Marker interface with no methods; LYTZPushManeger implements it and LYTPushManeger holds one.
 */
package com.belritor.lyt.chat.function;

public interface LYTPushFunction {
}
