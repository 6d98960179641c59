package com.landevik.video.network;

import android.content.Context;
import android.provider.Settings;

import com.landevik.video.http.CommonInterceptor;

import h.d0;
import h.i0;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import k.x.a.h_2;

/**
 * Single shared client: the timeout passed to the first getInstance call is kept for all later
 * calls.
 */
public class ApiClient {

    public static String baseUrl = "https://live.service.example/cu/";

    private static ApiClient instance;
    public d0 okHttpClient;

    public static String getAndroidId(Context context) {
        String str = Settings.Secure.getString(context.getContentResolver(), "android_id");
        return str;
    }

    private ApiClient(long timeout) {
        d0.b_2 builder = new d0.b_2();
        builder.a(new SignInterceptor());
        builder.a(CommonInterceptor.INSTANCE);
        // The same timeout, in seconds, is applied to all three timeout settings.
        builder.c(timeout, TimeUnit.SECONDS);
        builder.a(timeout, TimeUnit.SECONDS);
        builder.b(timeout, TimeUnit.SECONDS);
        // fail every call whose response is not successful
        builder.a(chain -> {
            i0 proceed = chain.a(chain.b());
            if (proceed.j()) {
                return proceed;
            } else {
                throw new IOException("Unexpected response: " + proceed.e());
            }
        });

        okHttpClient = builder.a();
        k.s.b_2 retrofitBuilder = new k.s.b_2();
        retrofitBuilder.a(okHttpClient);
        retrofitBuilder.a(GsonConverterFactory.create());
        retrofitBuilder.a(h_2.a());
        // Read once when the client is built, so changing baseUrl later has no effect; Retrofit
        // requires it to end with "/".
        retrofitBuilder.a(baseUrl);
        retrofit = retrofitBuilder.a();
    }

    /**
     * Holds one proxy per service interface; accessed only inside the synchronized createService.
     */
    private static final HashMap<Class/*service class*/, Object/*service object*/> serviceCache = new HashMap<>();

    public static ApiClient getInstance() {
        return ApiClient.getInstance(15L);
    }

    public static ApiClient getInstance(long timeout) {
        if (instance == null) {
            instance = new ApiClient(timeout);
        }
        return instance;
    }

    private k.s retrofit;

    /**
     * Always asks for 15 seconds, which only matters if this is the first call to build the
     * client.
     */
    public static synchronized <T> T createService(Class<T> cls) {
        Object service = serviceCache.get(cls);
        if (service == null) {
            service = getInstance(15L).retrofit.a(cls);
            serviceCache.put(cls, service);
        }
        return (T) service;
    }

}
