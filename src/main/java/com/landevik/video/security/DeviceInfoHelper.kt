/*
 * Keeps one shared Encryptor whose encrypt turns the text's UTF-8 bytes into one-line, unpadded
 * URL-safe Base64; for example "hi" gives "aGk".
 */
package com.landevik.video.security

import android.util.Base64

/**
 * The request protocol: SignInterceptor hands its parameter string to encryptor, whose result is
 * sent as "charminguchat". The encoding is URL-safe Base64 of the UTF-8 text, without padding or
 * line breaks; the server decodes it the same way.
 */
object DeviceInfoHelper {

    @JvmField
    val encryptor = Encryptor()

    class Encryptor {
        fun encrypt(plain: String): String =
            Base64.encodeToString(plain.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
