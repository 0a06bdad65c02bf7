/*
 * Thin fastjson wrappers that parse an object, parse a list of longs and serialize any object.
 */
package com.dortevo.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class JsonUtil {
    /** Returns null when the text is not a JSON object. */
    public static JSONObject parseObject(String text) {
        try {
            return JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Long> parseList(String text) {
        // Unlike parseObject, a parse error here reaches the caller.
        return JSON.parseArray(text, Long.class);
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
