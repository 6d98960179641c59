/*
 * Rewrites each outgoing OkHttp request. All query parameters are removed from the URL and joined
 * after a fixed string of device and app values. That text goes through DeviceInfoHelper's
 * encryptor and is sent back as one query parameter, with the session auth key added as a header.
 * encryptUrl produces both the ciphertext and the stripped builder that intercept then extends and
 * sends down the chain. The device string is built once per interceptor instance, on the first
 * request, so later locale, network or token changes do not reach it.
 */
package com.landevik.video.network

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.landevik.video.MeetCharmingApp
import com.landevik.video.network.user.UserSession
import com.landevik.video.security.DeviceInfoHelper
import com.landevik.video.utils.BaseInfoHelper
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.ArrayList
import java.util.Locale

class SignInterceptor : Interceptor {

    private fun addParam(list: MutableList<String>, key: Any, value: Any) {
        list.add("$key=$value")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val httpUrl = request.url()
        val encryptionInfo: EncryptResult = encryptUrl(httpUrl)
        val encryptedParams: String = encryptionInfo.encryptedParams
        val builder: HttpUrl.Builder = encryptionInfo.builder
        // The original names were already removed from this builder, so the rebuilt URL carries
        // this one query parameter as its only query.
        builder.addQueryParameter("charminguchat", encryptedParams)
        val newUrl = builder.build()
        val newRequestBuilder = request.newBuilder()
        // addHeader appends rather than replaces, so a request that already has this header is
        // sent with two values.
        newRequestBuilder.addHeader(authKeyName, UserSession.getAuthKey())
        newRequestBuilder.url(newUrl)
        return chain.proceed(newRequestBuilder.build())
    }

    private fun encryptUrl(url: HttpUrl): EncryptResult {
        val builder = url.newBuilder()
        val queryParameters = ArrayList<String>(url.querySize())
        // A repeated name appears once in this set and queryParameter returns its first value.
        // Later values are left out of the plaintext, while removeAllQueryParameters still strips
        // them all from the URL.
        for (name in url.queryParameterNames()) {
            queryParameters.add(name + "=" + url.queryParameter(name))
            builder.removeAllQueryParameters(name)
        }
        // With no query, the plaintext is just baseParams. A query of ?page=2&size=20 gives
        // baseParams + "&page=2&size=20". Values are joined unescaped, so an & or = inside a value
        // stays as is.
        val buffer: String =
            if (queryParameters.isEmpty()) baseParams else baseParams + "&" + TextUtils.join(
                "&",
                queryParameters
            )
        val encryptor = DeviceInfoHelper.encryptor
        val encryptedParams = encryptor.encrypt(buffer)
        return EncryptResult(encryptedParams, builder)
    }

    private val heightKey = "h"
    private val widthKey = "w"
    private val modelKey = "model"
    private val vendorKey = "vendor"
    private val sdkKey = "sdk"
    private val osKey = "os"
    private val dpiKey = "dpi"
    private val systemVersionKey = "sv"
    private val systemVersionNameKey = "svn"
    private val packageKey = "pkg"
    private val versionKey = "v"
    private val versionNameKey = "vn"
    private val langCodeKey = "lc"
    private val tokenKey = "tk"
    private val operatorKey = "op"
    private val localeKey = "locale"
    private val networkTypeKey = "ntt"
    private val androidIdKey = "aid"
    private val languageKey = "lang"
    private val authKeyName = "authKey"

    /**
     * Evaluated on first access and then reused for this instance. Pairs are added in a fixed
     * order as key=value and joined with &. The operator pair is added only when BaseInfoHelper
     * returns a non-empty string.
     */
    private val baseParams: String by lazy {
        val context = MeetCharmingApp.getContext()
        val wm =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //获取屏幕信息
        val defaultDisplay = wm.defaultDisplay
        val valueList: MutableList<String> = ArrayList(19)
        val metrics = DisplayMetrics()
        defaultDisplay.getMetrics(metrics)
        addParam(valueList, heightKey, metrics.heightPixels.toString())
        addParam(valueList, widthKey, metrics.widthPixels.toString())
        addParam(valueList, modelKey, Build.MODEL)
        addParam(valueList, vendorKey, Build.MANUFACTURER)
        addParam(valueList, sdkKey, Build.VERSION.SDK_INT.toString())
        addParam(valueList, dpiKey, metrics.densityDpi.toString())
        addParam(valueList, systemVersionKey, 943)
        addParam(valueList, systemVersionNameKey, 943)
        addParam(valueList, packageKey, "com.video.charming")
        addParam(valueList, versionKey, 943.toString())
        addParam(valueList, versionNameKey, "1.0.0")
        addParam(valueList, langCodeKey, BaseInfoHelper.getLc(context))
        addParam(valueList, tokenKey, BaseInfoHelper.getToken(context))
        val locale = Locale.getDefault()

        val language =  locale.language

        addParam(valueList, languageKey, language)
        addParam(valueList, osKey, "android")
        addParam(valueList, localeKey, BaseInfoHelper.getLocale(context))
        addParam(valueList, networkTypeKey, BaseInfoHelper.getNetworkType(context))
        addParam(valueList, androidIdKey, ApiClient.getAndroidId(context))
        val op = BaseInfoHelper.getOperator(context)
        if (op.isNotEmpty()) {
            addParam(valueList, operatorKey, op)
        }
        TextUtils.join("&", valueList)
    }

    private data class EncryptResult(
        val encryptedParams: String,
        val builder: HttpUrl.Builder
    )
}
