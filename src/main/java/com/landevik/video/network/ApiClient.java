/*
 * Builds one shared OkHttp client and Retrofit instance and hands out cached service proxies
 * created from it. The first getInstance call fixes the timeout and the base URL. createService,
 * create and getApi all go through one synchronized cache, so each service interface gets a single
 * proxy. Every request passes the signing and common interceptors and then a status check, so a
 * non-2xx reply surfaces as an IOException instead of reaching the JSON converter.
 */
package com.landevik.video.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.landevik.video.http.CommonInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    /**
     * Read only while the client is being constructed; assigning it after the first getInstance
     * call leaves the built Retrofit instance unchanged.
     */
    public static String baseUrl = "https://live.service.example/cu/";

    private static ApiClient instance;
    public OkHttpClient okHttpClient;

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private ApiClient(long timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new SignInterceptor());
        builder.addInterceptor(CommonInterceptor.INSTANCE);
        builder.writeTimeout(timeout, TimeUnit.SECONDS);
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        builder.readTimeout(timeout, TimeUnit.SECONDS);
        // fail every call whose response is not successful
        builder.addInterceptor(chain -> {
            // Added last, so it runs after the signing and common interceptors have handled the
            // request and sees the response before they do; for example, a 404 is closed and
            // becomes IOException "Unexpected response: 404".
            Response proceed = chain.proceed(chain.request());
            if (proceed.isSuccessful()) {
                return proceed;
            } else {
                proceed.close();
                throw new IOException("Unexpected response: " + proceed.code());
            }
        });

        okHttpClient = builder.build();
        retrofit2.Retrofit.Builder retrofitBuilder = new retrofit2.Retrofit.Builder();
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Callbacks of enqueued calls run on the main thread, as Retrofit does on an Android device.
        retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        retrofitBuilder.baseUrl(baseUrl);
        retrofit = retrofitBuilder.build();
    }

    /**
     * Keyed by service interface; createService is its only reader and writer and is synchronized.
     */
    private static final HashMap<Class/*service class*/, Object/*service object*/> serviceCache = new HashMap<>();

    public static ApiClient getInstance() {
        return ApiClient.getInstance(15L);
    }

    /**
     * The timeout only matters on the call that creates the instance; getInstance(30) after
     * getInstance() still yields 15-second timeouts.
     */
    public static ApiClient getInstance(long timeout) {
        if (instance == null) {
            instance = new ApiClient(timeout);
        }
        return instance;
    }

    private retrofit2.Retrofit retrofit;

    public static synchronized <T> T createService(Class<T> cls) {
        Object service = serviceCache.get(cls);
        if (service == null) {
            service = getInstance(15L).retrofit.create(cls);
            serviceCache.put(cls, service);
        }
        return (T) service;
    }

    public static <T> T create(Class<T> cls) {
        return createService(cls);
    }

    public static <T> T getApi(Class<T> cls) {
        return createService(cls);
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

}
