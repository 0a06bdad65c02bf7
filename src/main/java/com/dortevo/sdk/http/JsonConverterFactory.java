/*
 * Fallback converter pair built on fastjson: responses are read fully as UTF-8 text, logged, then
 * parsed into the declared type, and request bodies are serialized to JSON. Both factory methods
 * return a converter for any type, so no factory added after this one in ApiClient is ever
 * consulted.
 */
package com.dortevo.sdk.http;

import com.alibaba.fastjson.JSON;
import com.dortevo.sdk.util.LogUtil;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class JsonConverterFactory extends Converter.Factory {
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new JsonResponseBodyConverter<>(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter<>();
    }

    //------------------------以下是转换核心--------------------------------

    public final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Type type;

        public JsonResponseBodyConverter(Type type) {
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The entire body is loaded into one string, so a large response is held in memory in
            // full before parsing.
            BufferedSource buffer = Okio.buffer(value.source());
            String string = buffer.readUtf8();
            buffer.close();
            LogUtil.debug("Response", "body:" + string);
            // fastjson resolves generic targets such as BaseResponseItem<LeaveMsgInfo> from the
            // Type Retrofit passes in.
            return JSON.parseObject(string,this.type);
        }
    }

    public final static class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

        private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

        @Override
        public RequestBody convert(T value) throws IOException {
            byte[] bytes = JSON.toJSONBytes(value);
            return RequestBody.create(jsonMediaType, bytes);
        }
    }

}
