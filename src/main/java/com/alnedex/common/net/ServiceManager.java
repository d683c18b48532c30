package com.alnedex.common.net;

import android.content.Context;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetManager_;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of the new API (the pd.api interfaces): base URL = NetManager's new
 * API base path, RxJava 1 Observables, bodies read as org.json.JSONObject when the method returns
 * Observable&lt;JSONObject&gt; and by Gson otherwise. Every call carries the shared headers, the
 * session cookie and the signature (NetManager.applyHeaders). The answers are the same envelope
 * as RequestInterceptor's.
 */
public class ServiceManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static <T> T createService(Context context, Class<T> service) {
        return createService(context, service, false);
    }

    /**
     * @param isOutside true for a third-party service (its methods take a full @Url): no app
     *                  headers or signature are sent to it
     */
    public static <T> T createService(Context context, Class<T> service, final boolean isOutside) {
        final NetManager netManager = NetManager_.getInstance_(context);
        OkHttpClient client = NetManager.getOkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (isOutside) return chain.proceed(request);
                        Request.Builder builder = request.newBuilder();
                        netManager.applyHeaders(builder, request.method(), request.url(), true);
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        String base = netManager.getBaseRequestNewPath();
        if (!base.endsWith("/")) base = base + "/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new JSONObjectConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(service);
    }

    /**
     * Reads a body as org.json.JSONObject and writes a JSONObject body as it is; other types are
     * left to the next factory (Gson).
     */
    static class JSONObjectConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) return null;
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        throw new IOException("not a JSON object", e);
                    } finally {
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != JSONObject.class) return null;
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) {
                    return RequestBody.create(JSON, value.toString());
                }
            };
        }
    }
}
