package com.landevik.video.ui.baby

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.view.View
import com.landevik.video.image.ImageCache
import com.landevik.video.ui.PlayCharmingActivity
import com.landevik.video.utils.webcontext.ThreadUtils
import com.landevik.video.utils.view.ViewVisibility
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 用于绑定视频的 ViewHolder
 */
class VideoItemHolder(item: View) : BabyMediaViewHolder(
    item
), View.OnClickListener {
    /**
     * Kept so onClick plays the video that was bound last.
     */
    private var currentItem: BabyVideoItem? = null

    /**
     * 用于绑定数据
     */
    override fun bind(adapter: BabyImageAdapter, position: Int) {
        ViewVisibility.show(playButton)
        val item = adapter.items[position]
        if (item is BabyVideoItem) {
            currentItem = item
            // The extracted frame is cached by video URL, so it is extracted only once.
            val bitmap = ImageCache.getInstance().getBitmap(item.videoUrl)
            if (bitmap == null) {
                loadThumbnail(adapter, imageView, item.videoUrl)
            } else {
                (imageView.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(BitmapDrawable(bitmap))
            }
            // Clicks are wired only inside BabyInfoCharmingActivity; onClick casts the context to
            // Activity.
            if (itemView.context is BabyInfoCharmingActivity) {
                imageView.setOnClickListener(this)
            }
        }
    }

    /**
     * 设置缩略图
     */
    private fun loadThumbnail(adapter: BabyImageAdapter, imageView: SimpleDraweeView, url: String) {
        // adapter.bitmap is shared by all holders of this adapter, so it is reused for a video with
        // no cache entry only while that video is the adapter's one video (the frame is its own).
        if (adapter.bitmap != null && adapter.items.count { it is BabyVideoItem } == 1) {
            imageView.setImageBitmap(adapter.bitmap)
            return
        }
        ThreadUtils.executeBackground(LoadImageThread(url, adapter, imageView))
    }

    override fun onClick(v: View?) {
        if (currentItem != null) {
            val activity = itemView.context as Activity
            PlayCharmingActivity.start(activity, currentItem!!.videoUrl,"")
        }
    }

    private inner class LoadImageThread(
        private val url: String,
        private val adapter: BabyImageAdapter,
        private val imageView: SimpleDraweeView
    ) : Runnable {
        override fun run() {
            var mediaMetadataRetriever: MediaMetadataRetriever? = null
            try {
                mediaMetadataRetriever = MediaMetadataRetriever()
                // The empty map sends no extra request headers.
                mediaMetadataRetriever.setDataSource(url, HashMap())
                // The frame is kept locally: other rows' extractions overwrite adapter.bitmap.
                val frame = mediaMetadataRetriever.frameAtTime
                adapter.bitmap = frame
                ImageCache.getInstance().putBitmap(url, frame)
                // The drawee hierarchy is updated on the main thread; the frame is extracted on a
                // background thread. A holder rebound to another video meanwhile keeps its own.
                ThreadUtils.postMain {
                    if (currentItem?.videoUrl == url) {
                        (imageView.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(
                            BitmapDrawable(frame)
                        )
                    }
                }
            } catch (e: Exception) {
                // On failure the error is only logged and the thumbnail stays unset.
                e.printStackTrace()
            } finally {
                // Release runs in finally so the retriever's resources are freed even when
                // extraction fails.
                mediaMetadataRetriever?.release()
            }
        }
    }
}
