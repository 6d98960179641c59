/*
 * Shows a vertically paging feed of babies, one FedBabyFragment per entry in
 * BabyListViewModel.babies, with pull-to-refresh. onViewCreated wires up the pager and refresh
 * layout, starts the first load, and observes loadResult, whose Boolean goes to
 * updateRefreshState. The current page is mirrored into both the fragment-scoped BabyListViewModel
 * and the activity-scoped VpViewModel. FeedPageTracker is built in onCreate, so it exists before
 * onCreateView reports a page show.
 */
package com.landevik.video.ui.fedbaby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.landevik.video.MeetCharmingApp
import com.landevik.video.utils.LogUtils
import com.video.charming.R

class BabyFeedFragment: Fragment() {

    private lateinit var viewModel: BabyListViewModel
    /**
     * Obtained from the activity, so every fragment of that activity that asks for VpViewModel
     * gets this same instance.
     */
    private lateinit var vpViewModel: VpViewModel
    companion object
    private lateinit var feedReporter: FeedPageTracker

    /**
     * Called with each loadResult value. Success disables pull-to-refresh and makes the pager
     * re-read babies.size. Failure re-enables it so the user can pull again, and shows a toast. In
     * both cases the spinner stops.
     */
    fun updateRefreshState(success: Boolean) {
        if(success) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srflayout).isEnabled = false
            val adapter = requireView().findViewById<ViewPager2>(R.id.vpager).adapter as BabyPageAdapter
            adapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srflayout).isEnabled = true
            Toast.makeText(MeetCharmingApp.getInstance(), R.string.network_is_not_available,Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srflayout).isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(BabyListViewModel::class.java)
        vpViewModel = ViewModelProvider(requireActivity()).get(VpViewModel::class.java)
        feedReporter = FeedPageTracker(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reports a page show each time a view is created, in addition to the reports
        // onHiddenChanged makes when the fragment is shown again.
        feedReporter.trackPageShow()
        return inflater.inflate(R.layout.baby_feed_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        feedReporter.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs while the view still exists, so the pager can be found and its adapter detached
        // before the view goes away.
        requireView().findViewById<ViewPager2>(R.id.vpager).adapter = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Pushes the hidden flag into the shared playingState: true when this fragment is hidden,
        // false when it is shown.
        vpViewModel.playingState.setValue(hidden)
        if(!hidden) {
            feedReporter.trackPageShow()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.srflayout).setColorSchemeResources(R.color.colorAccent)
        // 设置baby列表适配器
        view.findViewById<ViewPager2>(R.id.vpager).orientation = ViewPager2.ORIENTATION_VERTICAL
        view.findViewById<ViewPager2>(R.id.vpager).adapter = BabyPageAdapter(this)
        // Keeps up to three pages on each side of the current one created, so nearby babies are
        // ready before they are swiped to.
        view.findViewById<ViewPager2>(R.id.vpager).offscreenPageLimit = 3
        view.findViewById<ViewPager2>(R.id.vpager).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                LogUtils.log("XXN", "onPageSelected pos ${position}")
                viewModel.setCurrentPosition(position)
                // Publishes the id of the baby at this position to the activity-scoped model
                // before the feed model handles the selection.
                vpViewModel.currentBabyId.setValue(viewModel.getBabyId(position))
                viewModel.handlePageSelected(position)
            }
        })

        viewModel.loadResult.observe(viewLifecycleOwner, Observer {
            updateRefreshState(it)
        })
        // Shows the spinner for the first load; updateRefreshState turns it off once loadResult
        // arrives.
        view.findViewById<SwipeRefreshLayout>(R.id.srflayout).isRefreshing = true
        view.findViewById<SwipeRefreshLayout>(R.id.srflayout).setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pull-to-refresh passes true, while the first load below passes false.
                viewModel.loadBabies(true)
            }
        })
        viewModel.loadBabies(false)
    }

    private inner class BabyPageAdapter(fa: Fragment): FragmentStateAdapter(fa) {

        /**
         * Reads the list live, which is why updateRefreshState calls notifyDataSetChanged after a
         * successful load.
         */
        override fun getItemCount(): Int = viewModel.babies.size

        override fun createFragment(position: Int): Fragment {
            return FedBabyFragment.newInstance(viewModel.babies[position])
        }
    }
}
