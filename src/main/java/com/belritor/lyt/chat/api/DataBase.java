/*
 * Turns request data into a JSON body and into timestamped query and post parameter maps.
 */
package com.belritor.lyt.chat.api;

import okhttp3.RequestBody;

import java.util.Map;

public interface DataBase {
    <V> RequestBody getRequestBody(V v);

    Map<String, String> getMap(String timestamp);

    Map<String, String> getPostMap(String timestamp);
}
