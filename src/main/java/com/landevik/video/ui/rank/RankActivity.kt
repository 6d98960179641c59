/*
 * Shows a two-page rank screen, daily and weekly, where each page is a RankFragment told its kind
 * through the "type_rank" argument. Tab clicks and page swipes both end in updateTabColors, which
 * recolors the two tab labels and moves the underline beneath the chosen tab. As a result, the
 * tabs stay in step with the pager whichever way the page changes. The page callback is registered
 * in onCreate and unregistered in onDestroy, and a show event is tracked on the first resume of
 * each activity instance.
 */
package com.landevik.video.ui.rank

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.landevik.video.analytics.trackShowWithParams
import com.landevik.video.ui.BaseActivity
import com.video.charming.R

import common.ui.statusbar.StatusBarUtils

import java.util.WeakHashMap

class RankActivity : BaseActivity() {

    private lateinit var pageCallback: ViewPager2.OnPageChangeCallback
    private var hasReportedShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_charm_star)
        // On API levels above LOLLIPOP_MR1, the view with id point gets a top margin equal to the
        // status-bar height.
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1) {
            val layoutParams = findViewById<View>(R.id.point).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(this)
        }

        findViewById<ImageView>(R.id.iv_back_rank).setOnClickListener{
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_tab_daily).setOnClickListener {
            // Switches the page with animation. The page callback then calls updateTabColors again
            // for the same tab, which gives the same result.
            findViewById<ViewPager2>(R.id.vp_ranking).setCurrentItem(0, true)
            updateTabColors(findViewById(R.id.tv_tab_daily))
        }
        findViewById<TextView>(R.id.tv_tab_weekly).setOnClickListener {
            findViewById<ViewPager2>(R.id.vp_ranking).setCurrentItem(1, true)
            updateTabColors(findViewById(R.id.tv_tab_weekly))
        }

        pageCallback = object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // Positions map to the adapter's two pages; any other value changes nothing.
                when (position) {
                    0 ->
                        updateTabColors(findViewById(R.id.tv_tab_daily))
                    1 ->
                        updateTabColors(findViewById(R.id.tv_tab_weekly))
                }
            }
        }

        findViewById<ViewPager2>(R.id.vp_ranking).adapter = RankPageAdapter(this)
        findViewById<ViewPager2>(R.id.vp_ranking).registerOnPageChangeCallback(pageCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ViewPager2>(R.id.vp_ranking)?.unregisterOnPageChangeCallback(pageCallback)
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the screen, so this flag limits the show event to the
        // first resume. A recreated activity starts with false and reports again.
        if(!hasReportedShow) {
            hasReportedShow = true
            val params = WeakHashMap<String, String>()
            params["ca_k_from"] = "charm_star"
            trackShowWithParams("charm_star_show", params)
        }
    }

    /**
     * Picks the tab by comparing selectedView with the daily label; any other view is treated as
     * the weekly tab. For example, passing the daily label colors it color_FF8031, dims the weekly
     * label to meet_white_30 and sets barId to tv_tab_daily.
     */
    private fun updateTabColors(selectedView: View) {
        val constraintSet = ConstraintSet()
        val barId: Int
        when (selectedView) {
            findViewById<TextView>(R.id.tv_tab_daily) -> {
                findViewById<TextView>(R.id.tv_tab_daily).setTextColor(ContextCompat.getColor(this, R.color.color_FF8031))
                findViewById<TextView>(R.id.tv_tab_weekly).setTextColor(ContextCompat.getColor(this, R.color.meet_white_30))
                barId = R.id.tv_tab_daily
            }

            else -> {
                findViewById<TextView>(R.id.tv_tab_weekly).setTextColor(ContextCompat.getColor(this, R.color.color_FF8031))
                findViewById<TextView>(R.id.tv_tab_daily).setTextColor(ContextCompat.getColor(this, R.color.meet_white_30))
                barId = R.id.tv_tab_weekly
            }
        }
        // move the underline beneath the selected tab
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.cl_tool_bar))
        // Dropping tab_line's earlier constraints first leaves the four connections below as its
        // anchors, so the line sits on the new tab instead of keeping ties to the old one.
        constraintSet.clear(R.id.tab_line)
        constraintSet.connect(R.id.tab_line, ConstraintSet.START, barId, ConstraintSet.START)
        constraintSet.connect(R.id.tab_line, ConstraintSet.END, barId, ConstraintSet.END)
        constraintSet.connect(R.id.tab_line, ConstraintSet.BOTTOM, barId, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.tab_line, ConstraintSet.TOP, barId, ConstraintSet.TOP)
        // Applying the set to the toolbar layout moves the underline to its new position.
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.cl_tool_bar))
    }

    private class RankPageAdapter(activity: FragmentActivity): FragmentStateAdapter(activity) {

        /**
         * Fixed at two pages, matching the two tabs and the 0 and 1 cases of the page callback.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return RankFragment().apply {
                arguments = Bundle().apply {
                    // The page position becomes the rank kind: 0 for the daily tab, 1 for the
                    // weekly tab.
                    putInt("type_rank", position)
                }
            }
        }
    }
}
