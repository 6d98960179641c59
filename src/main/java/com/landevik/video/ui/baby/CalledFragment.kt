/*
 * Shows a pull-to-refresh list of users fetched with UserApi.fetchChatBabys, where tapping a row
 * opens a profile screen and a row's phone button starts a video chat, logging analytics events
 * along the way. The fragment owns the babies list: CalledAdapter reads it directly, and
 * loadBabies replaces its contents on success and then notifies the adapter. onResume and
 * onHiddenChanged both run refreshIfStale, which reloads when the list is empty or older than
 * three minutes, and then refreshAdapter. Both load callbacks stop the spinner and show the
 * empty-state text from hasNoBabies.
 */
package com.landevik.video.ui.baby

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.landevik.video.analytics.getUserTypeCode
import com.landevik.video.analytics.trackEvent
import com.landevik.video.analytics.trackShow
import com.landevik.video.cache.PrefStore
import com.landevik.video.network.ApiClient
import com.landevik.video.network.SimpleCallback
import com.landevik.video.network.response.UserSummary
import com.landevik.video.network.user.UserApi
import com.landevik.video.network.user.UserSession
import com.landevik.video.ui.BaseFragment
import com.landevik.video.ui.VideoChatLauncher
import com.landevik.video.ui.videochat.PeerInfo
import com.landevik.video.utils.ScreenUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.video.charming.R

class CalledFragment : BaseFragment() {
    /**
     * Set only after a successful response, so a failed load leaves the list stale and the next
     * resume retries. The initial 0 makes the first staleness check always true.
     */
    private var lastLoadTime: Long = 0
    /**
     * Mirrors the last onHiddenChanged value. It starts false, so refreshAdapter logs a show on
     * resume unless the fragment was hidden.
     */
    private var hidden: Boolean = false
    /**
     * Backs the adapter directly; each successful load replaces the whole contents, it never
     * appends.
     */
    private val babies: MutableList<UserSummary> = mutableListOf()
    private val itemType = 1
    private val footerType = 2
    private lateinit var adapter: CalledAdapter


    /**
     * The error is not inspected. All UI work is skipped when isUnavailable() is true, because the
     * calls below go through requireView().
     */
    private fun handleLoadError(e: Throwable?) {
        if (isUnavailable()) {
            return
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .isRefreshing = false
        // The empty text appears only when there are no user rows, so a list from an earlier
        // success stays on screen after a failed refresh.
        requireView().findViewById<TextView>(R.id.tv_empty).visibility =
            if (adapter.hasNoBabies()) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fgmt_called, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val refreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        // The adapter is lateinit and is first assigned here, so refreshAdapter and the load
        // callbacks depend on running after onViewCreated, as onResume does.
        adapter = CalledAdapter()
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
            .addItemDecoration(ItemSpacingDecoration())
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view).adapter = adapter
        // A manual pull always reloads, whatever the staleness check would say.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadBabies()
        }
        // Only shows the spinner, and only when onResume's refreshIfStale will load (an empty or
        // stale list); the request itself comes from onResume.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing =
            babies.isEmpty() || System.currentTimeMillis() - lastLoadTime > 3 * 60 * 1000
    }

    private fun loadBabies(){
        val api = ApiClient.getApi(UserApi::class.java)
        request(api.fetchChatBabys(),
                object : SimpleCallback<List<UserSummary>> {
                    override fun onFailure(e: Throwable?) {
                        handleLoadError(e)
                    }

                    override fun onSuccess(list: List<UserSummary>?) {
                        if (isUnavailable()) {
                            return
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                            .isRefreshing = false
                        // A null list keeps the previous rows, while an empty list clears them and
                        // shows the empty text.
                        if (list != null) {
                            babies.clear()
                            babies.addAll(list)
                            adapter.notifyDataSetChanged()
                        }
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility =
                            if (adapter.hasNoBabies()) View.VISIBLE else View.GONE

                        // Stamped after the UI update, so refreshIfStale skips reloads for the
                        // next 180000 ms.
                        lastLoadTime = System.currentTimeMillis()
                    }
                })
    }

    private fun openBabyInfo(position: Int) {
        // adapterPosition can be -1 (NO_POSITION) during a layout change, and this check drops
        // such clicks.
        if (position in babies.indices) {
            val baby = babies[position]
            BabyInfoCharmingActivity.start(activity, baby, "ca_called_fragment")
            val params: MutableMap<String, String> = HashMap()
            params["ca_baby_id"] = baby.userId
            trackEvent("called_p", params)
        }
    }

    private fun startChat(baby: UserSummary) {
        // userId is a String and toLong() throws NumberFormatException if it is not numeric.
        val peer = PeerInfo(
                baby.userId.toLong(), baby.nickName, baby.avatar , 1, baby.country, baby.age.toInt(), true
        )
        VideoChatLauncher.startVideoChat(requireActivity(), "ca_baby_list", peer)
    }


    /**
     * A tap on the whole row opens the profile. The phone button gets its own listener in
     * onBindViewHolder.
     */
    private inner class CalledViewHolder(itemView: View) : ViewHolder(itemView), View.OnClickListener {
        val avatarView: SimpleDraweeView = itemView.findViewById(R.id.iv_icon)
        val phoneButton: ImageView = itemView.findViewById(R.id.phone_btn)
        val countryView: TextView
        val nameView: TextView
        val onlineStatusView: ImageView

        init {
            countryView = itemView.findViewById(R.id.tv_age)
            nameView = itemView.findViewById(R.id.tv_name)
            onlineStatusView = itemView.findViewById(R.id.iv_online_status)
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            openBabyInfo(adapterPosition)
        }
    }

    private inner class FooterViewHolder(itemView: View) : ViewHolder(itemView)

    inner class CalledAdapter : Adapter<ViewHolder>() {
        /**
         * getItemViewType returns footerType only for the last position, and only while this count
         * is positive. It starts at 0 and is not reassigned in this class, so every position binds
         * as a user row.
         */
        private var footerCount = 0
        override fun getItemViewType(position: Int): Int {
            return if (footerCount > 0) {
                if (position == itemCount - 1) footerType else itemType
            } else {
                itemType
            }
        }

        override fun getItemCount(): Int {
            return babies.size + footerCount
        }

        /**
         * True exactly when babies is empty, whatever the footer count is.
         */
        fun hasNoBabies(): Boolean {
            return itemCount == footerCount
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int,
        ): ViewHolder {
            if (viewType == footerType) {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_baby_list_footer, viewGroup, false)
                return FooterViewHolder(view)
            }
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_called, viewGroup, false)
            return CalledViewHolder(view)
        }

        override fun onBindViewHolder(
            viewHolder: ViewHolder,
            position: Int,
        ) {
            if (viewHolder is CalledViewHolder) {
                val bean: UserSummary = babies[position]
                if (!TextUtils.isEmpty(bean.avatar)) {
                    val avatar: String = bean.avatar
                    // avatar can hold comma-separated URLs, and only the first one is shown,
                    // trimmed. For example, "a.jpg, b.jpg" gives "a.jpg".
                    val images = avatar.split(",".toRegex()).toTypedArray()
                    viewHolder.avatarView.setImageURI(images[0].trim { it <= ' ' })
                } else {
                    viewHolder.avatarView.setImageResource(R.drawable.meet_baby_placeholder)
                }
                viewHolder.countryView.text = bean.country
                // For example, nickName "Ana" and age 23 give "Ana, 23".
                viewHolder.nameView.text = "${bean.nickName}, ${bean.age}"
                viewHolder.nameView.requestLayout()
                // With the literal on the left, a null status falls through to the last branch,
                // and resource 0 clears the icon.
                if ("online" == bean.status) {
                    viewHolder.onlineStatusView.setImageResource(R.drawable.meet_baby_online)
                } else if ("busy" == bean.status) {
                    viewHolder.onlineStatusView.setImageResource(R.drawable.meet_baby_busy)
                } else {
                    viewHolder.onlineStatusView.setImageResource(0)
                }
                // The listener is set again on every bind so that a recycled holder captures its
                // current bean rather than an earlier one.
                viewHolder.phoneButton.setOnClickListener {
                    val params = buildReportParams(bean)
                    trackEvent("calledlist_item", params)
                    startChat(bean)
                }
            } else {
                val footerView = (viewHolder as FooterViewHolder).itemView as TextView
                // The footer text is cleared only when there are no users; otherwise the layout's
                // own text stays.
                if (babies.isEmpty()) {
                    footerView.text = ""
                }
            }
        }
    }

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the first adapter position gets a 5dp top offset. Other rows keep the zero
            // offsets that super sets.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, ScreenUtil.dpToPxInt(5), 0, 0)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        // Reloading and show tracking happen only when the fragment becomes visible, not when it
        // is hidden.
        if (!hidden) {
            refreshIfStale()
            refreshAdapter()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
        refreshAdapter()
    }

    private fun refreshIfStale() {
        // 3 * 60 * 1000 = 180000 ms. onViewCreated uses the same condition to decide whether to
        // show the spinner, so the two must change together.
        if (babies.isEmpty() || System.currentTimeMillis() - lastLoadTime > 3 * 60 * 1000) {
            loadBabies()
        }
    }

    /**
     * notifyDataSetChanged rebinds every row even when no reload happens, so a cached list is
     * redrawn on each resume or reveal.
     */
    private fun refreshAdapter() {
        if (!hidden) {
            trackShow("called_p")
        }
        adapter.notifyDataSetChanged()
    }

    private fun buildReportParams(baby:UserSummary):HashMap<String,String>{
        val params = HashMap<String,String>()
        params["ca_baby_id"] = baby.userId
        // The flag is keyed by the current user id plus this user's id and defaults to false. That
        // gives btn_state "phone" when it is set and "sayhi" otherwise.
        val isWantPhone: Boolean = PrefStore.getBoolean(
            "ca_k_s_s_hi_" + UserSession.getUserId() + "_" + baby.userId,
            false
        )
        params["btn_state"] = if (isWantPhone) "phone" else "sayhi"
        params["user_type"] = getUserTypeCode()
        return params
    }
}
