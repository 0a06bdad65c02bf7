/*
 * Converts between two sets of code strings using two fixed four-entry tables that are exact
 * inverses of each other.
 */
package com.belritor.lyt.chat.manager;

import java.util.HashMap;
import java.util.Map;

public class MesgUtils {


  /**
   * 会话类型对应消息类型
   */
  public static String getMessageType(String name) {
    // Builds a new map on every call; a code not in the table, or null, yields null.
    return getMessageType().get(name);
  }

  public static Map<String, String> getMessageType() {
    Map<String, String> map = new HashMap<>();
    map.put("3901", "1001");
    map.put("3902", "1002");
    map.put("3903", "1003");
    map.put("3904", "1005");
    return map;
  }


  /**
   * 消息类型对应会话类型
   */
  public static String getMessageType2(String name) {
    return getMessageType2().get(name);
  }

  /**
   * Inverse of getMessageType(), so for example "1005" gives "3904" and "3904" gives back "1005".
   */
  public static Map<String, String> getMessageType2() {
    Map<String, String> map = new HashMap<>();
    map.put("1001", "3901");
    map.put("1002", "3902");
    map.put("1003", "3903");
    map.put("1005", "3904");
    return map;
  }
}
