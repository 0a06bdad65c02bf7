/*
 * Static Gson helpers that parse JSON into objects or typed lists and serialize objects, with each
 * call creating its own Gson instance.
 */
package com.belritor.lyt.chat.manager.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belritor.lyt.chat.bean.msg.LYTZATMessageBody;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * json工具类
 */
public class LYTGsonUtil {

    /**
     * 将json数组转换成对应类型的列表
     *
     */
    public static <T> List<T> jsonToArrayList(String json, Class<T> clz) {
        // Parses the array into untyped JsonObjects first, then converts each one to clz, which
        // avoids needing a TypeToken for the erased T. An empty array gives an empty list, but
        // JSON null leaves jsonObjects null and the loop throws.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();

        List<JsonObject> jsonObjects = new Gson().fromJson(json, type);

        List<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            arrayList.add(new Gson().fromJson(jsonObject, clz));
        }
        return arrayList;
    }
    /**
     * 解析json
     *
     * @param jsonData json原始数据
     * @param clazz    类型
     * @return 对应的类型
     */
    public static <T> T parseJsonWithGson(String jsonData, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(jsonData, clazz);
    }
    /**
     * 转换成json
     *
     * @param clazz 类泛型
     * @return json字符串
     */
    public static <T> String toJson(Class<T> clazz) {

        // Builds the parameterized type LYTZATMessageBody<clazz> through type() below.
        Type type = type(LYTZATMessageBody.class, clazz);
        Gson gson = new Gson();
        return gson.toJson(clazz, type);
    }

    public static String toJsonString(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }


    /**
     * 返回ParameterizedType对象
     * @param raw  原始类型
     * @param args 泛型参数类型
     */
    public static ParameterizedType type(final Class raw, final Type... args){
        // A minimal ParameterizedType with a null owner, holding only the raw type and the given
        // type arguments.
        return new ParameterizedType() {
            public Type getOwnerType() {
                return null;
            }
            public Type getRawType() {
                return raw;
            }
            public Type[] getActualTypeArguments() {
                return args;
            }
        };
    }
}
