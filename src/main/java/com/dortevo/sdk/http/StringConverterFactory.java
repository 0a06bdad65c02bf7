/*
 * Claims only the String type: String request parameters become text/plain UTF-8 bodies, and
 * String responses such as getIP are returned as raw text instead of being parsed as JSON.
 * ApiClient adds it ahead of JsonConverterFactory, which meets the ordering rule in the class
 * comment.
 */
package com.dortevo.sdk.http;

import com.dortevo.sdk.util.LogUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 用于处理String 参数、注意！！！！
 * 注意：这个工厂的实例需要在JsonConverterFactory之前被注册，因为JsonConverterFactory可以处理用了@Body注解的String
 * 但是如果JsonConverterFactory先被注册，无论注册多少次这个类，都不会调用到下面两个方法，因为json解析器会首先被使用
 *
 * 注意！！！保持该类对外为public
 */
public final class StringConverterFactory extends Converter.Factory {

    private static final MediaType textMediaType = MediaType.parse("text/plain; charset=UTF-8");

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Exact match on String.class, so a parameter typed as CharSequence or Object is not
        // claimed here.
        if (String.class.equals(type)) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    // Logs the outgoing value under the Response tag before wrapping it.
                    LogUtil.debug("Response", "body:" + value);
                    return RequestBody.create(textMediaType, value);
                }
            };
        } else {
            return null;//跳过自己处理，返回null，给下一个converterFactory处理
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {

        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // string() reads the whole body and closes it, decoding with the charset in
                    // the content type, or UTF-8 by default.
                    return value.string();
                }
            };
        } else {
            return null;//跳过自己处理，返回null，给下一个converterFactory处理
        }
    }

}
