package com.landevik.video.utils

/** The size-bound image loader under the name the Kotlin callers use. */
typealias SizedImageLoader = ImageLoader
