/*
 * Provides static Fresco helpers for getting image data in three ways. loadWithSize puts a new
 * controller on a SimpleDraweeView and reports the final ImageInfo through SizeListener.
 * loadBitmapSized, with loadBitmap as a thin wrapper, asks the image pipeline for a decoded
 * bitmap, optionally resized, and delivers it on the UI thread. loadCachedBitmap never hits the
 * network: on a background thread it looks the URL up in Fresco's two disk caches, decodes the
 * file it finds and posts the result back to the main thread. Every path goes through Fresco's
 * global pipeline, so Fresco must already be initialised.
 */
package com.landevik.video.im.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.net.Uri

import com.landevik.video.utils.webcontext.ThreadUtils
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder

class ImageLoader
{
    companion object {
        /**
         * The new controller replaces whatever the view had. onSizeResult fires only when the
         * final image is set, so a failed load never calls it.
         */
        fun loadWithSize(
           simpleDraweeView: SimpleDraweeView,imageUrl: String, onSizeResult: (ImageInfo?) -> Unit
        ) {
            val controllerBuilder = Fresco.newDraweeControllerBuilder().apply {
                setControllerListener(SizeListener(onSizeResult))
            }
            val controller = controllerBuilder
                .setUri(Uri.parse(imageUrl))
                .build()

            simpleDraweeView.controller = controller
        }
        // 通过 Uri 获取图片的尺寸（监听方式）
        private class SizeListener(private val onSizeResult: (ImageInfo?) -> Unit) : ControllerListener<ImageInfo> {
            /**
             * Called once the final image is set; imageInfo is nullable per the listener signature and is
             * passed on unchanged.
             */
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                onSizeResult(imageInfo)
            }
            override fun onRelease(id: String?) {}
            /**
             * Failures are ignored, which means callers waiting for a size get no callback at all
             * when the load fails.
             */
            override fun onFailure(id: String?, t: Throwable?) {}
            override fun onIntermediateImageSet(
                id: String?,
                imageInfo: ImageInfo?
            ) {
            }

            override fun onSubmit(id: String?, callerContext: Any?) {
            }

            override fun onIntermediateImageFailed(
                id: String?,
                throwable: Throwable?
            ) {
            }
        }
        fun loadBitmapSized(
            url: String,
            context: Context,  // 显式声明 Context 类型
            width: Int,
            height: Int,
            success: (Bitmap?) -> Unit,
            onFailed: () -> Unit
        ) {
            val requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .apply {
                    // Both dimensions must be positive to resize; a zero or negative value in
                    // either one loads at full decoded size.
                    if (width > 0 && height > 0) {
                        setResizeOptions(ResizeOptions(width, height))
                    }
                }

            val request = requestBuilder.build()

            val imagePipeline = Fresco.getImagePipeline()
            // The Context is passed only as the pipeline's caller context.
            val dataSource = imagePipeline.fetchDecodedImage(request, context)

            // Fresco releases the bitmap once onNewResultImpl returns, so success must use or copy
            // it before returning.
            dataSource.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    success(bitmap)
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    onFailed()
                }
            }, UiThreadImmediateExecutorService.getInstance())
        }

        fun loadBitmap(
            url: String,
            context: Context,  // 显式声明 Context 类型
            success: (Bitmap?) -> Unit
        ) {
            // Passing 0 by 0 turns off resizing, and the empty lambda means failures give no
            // callback.
            loadBitmapSized(url, context, 0, 0, success, {})
        }
        /**
         * 在后台线程读取本地磁盘缓存中的图片
         * @param imageUrl 图片URL
         * @param onResult 回调Bitmap，null表示未命中缓存
         */
        fun loadCachedBitmap(imageUrl: String, context: Context, onResult: (Bitmap?) -> Unit) {
            ThreadUtils.executeBackground(LocalBitmapLoader(imageUrl, onResult))
        }
        private class LocalBitmapLoader(
            private val url: String,
            private val onResult: (Bitmap?) -> Unit
        ) : Runnable {
            override fun run() {
                val cacheKeyFactory = DefaultCacheKeyFactory.getInstance()
                // The request is built only to derive the encoded cache key for this URL with
                // default options.
                val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
                // If the key is null, or neither file cache reports a hit, the bitmap stays null.
                val bitmap = cacheKeyFactory.getEncodedCacheKey(request, null)?.let { cacheKey ->
                    val fileResource = when {
                        // The main disk cache is checked first and the small-image cache second,
                        // so a key present in both is read from the main cache.
                        ImagePipelineFactory.getInstance().mainFileCache.hasKey(cacheKey) ->
                            ImagePipelineFactory.getInstance().mainFileCache.getResource(cacheKey) as FileBinaryResource
                        ImagePipelineFactory.getInstance().smallImageFileCache.hasKey(cacheKey) ->
                            ImagePipelineFactory.getInstance().smallImageFileCache.getResource(cacheKey) as FileBinaryResource
                        else -> null
                    }
                    // The cached file can be evicted between the lookup and this read, hence the
                    // exists check; decodeFile yields null if the file cannot be decoded.
                    fileResource?.file?.takeIf {it.exists()}?.let {
                        BitmapFactory.decodeFile(it.absolutePath)
                    }
                }
                // 强制在UI线程回调
                ThreadUtils.postMain{onResult(bitmap)}
            }
        }



    }
}
