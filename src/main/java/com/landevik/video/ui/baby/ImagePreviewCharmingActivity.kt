/*
 * Shows a full-screen, swipeable preview of a list of images, opened through start with the image
 * paths and the page to show first. onCreate reads those extras into paths before setting the
 * pager adapter and jumping to the page, so the adapter sees the full list. Each page is a
 * zoomable view whose bitmap comes from two chained loads: a cached one, then a full one.
 */
package com.landevik.video.ui.baby

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.landevik.video.im.image.ImageLoader
import com.landevik.video.ui.BaseActivity
import com.video.charming.R
import zoom.image.widget.ZoomImageView

class ImagePreviewCharmingActivity : BaseActivity() {

    private var paths = arrayListOf<String>()

    companion object {

        fun start(context: Context, paths: ArrayList<String>, index: Int) {
            context.startActivity(
                Intent(context, ImagePreviewCharmingActivity::class.java)
                    .putStringArrayListExtra("path", paths)
                    .putExtra("index", index)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        findViewById<View>(R.id.close).setOnClickListener {
            finish()
        }
        // A missing extra gives an empty list, so the pager has zero pages instead of failing.
        paths = intent.getStringArrayListExtra("path") ?: arrayListOf()
        findViewById<ViewPager>(R.id.viewPager).adapter = ImagePreviewPagerAdapter()
        val index = intent.getIntExtra("index", 0)
        // Passing false jumps straight to the starting page without a scroll animation.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index, false)
    }

    inner class ImagePreviewPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return paths.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val zoomImageView = ZoomImageView(this@ImagePreviewCharmingActivity)
            container.addView(zoomImageView)
            zoomImageView.tag = position
            val path = paths[position]
            // The full load starts only inside the cached load's callback, and each result is
            // ignored once the activity is finishing, so a closing screen is not updated.
            ImageLoader.loadCachedBitmap(path, this@ImagePreviewCharmingActivity) { bitmap ->
                if (!isFinishing) {
                    ImageLoader.loadBitmap(path, this@ImagePreviewCharmingActivity) { loadedBitmap ->
                        if (!isFinishing) {
                            if (zoomImageView.tag as Int == position) {
                                // The full bitmap wins; the cached one is shown only when the full
                                // load yields null.
                                if (loadedBitmap != null) {
                                    zoomImageView.setImageBitmap(loadedBitmap)
                                } else if (bitmap != null && !bitmap.isRecycled) {
                                    // Fall back to the bitmap from the first load
                                    zoomImageView.setImageBitmap(bitmap)
                                }
                            }
                        }
                    }
                }
            }
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem can remove the object directly.
            return zoomImageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
