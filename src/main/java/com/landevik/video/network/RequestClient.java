/*
 * A static pass-through returning whatever ApiClient.createService gives for the class.
 */
package com.landevik.video.network;

/**
 * Service lookup under another name: the same cached services as ApiClient.createService.
 */
public class RequestClient {

    public static <T> T getApi(Class<T> cls) {
        return ApiClient.createService(cls);
    }
}
