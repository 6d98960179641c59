/*
 * Passes every request down the OkHttp chain unchanged and returns the response as it comes back.
 */
package com.landevik.video.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs after SignInterceptor on every request. The signed request already carries all the
 * server needs, so it is passed on as it is.
 */
object CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
