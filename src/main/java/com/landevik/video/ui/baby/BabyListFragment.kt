/*
 * Shows a two-column grid of user cards fetched from BabyApi, optionally headed by a full-width
 * horizontal boost row from UserApi and always ended by a full-width footer. loadBabyList refills
 * the shared babyList, flags a random subset as online for the whole day, and stamps the refresh
 * time that refreshIfStale checks on resume or unhide. The inner BabyAdapter reads babyList and
 * its own boostItems and shifts every baby position by one while the boost row is present. The
 * span lookup, the item decoration and the card click handler all rely on that same offset. Each
 * card's action button sends a greeting on the first tap and starts a video chat on later taps, a
 * state kept in PrefStore per signed-in user and per baby.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.landevik.video.analytics.getUserTypeCode
import com.landevik.video.analytics.trackClick
import com.landevik.video.analytics.trackShow
import com.landevik.video.cache.PrefStore
import com.landevik.video.im.ImMessageHelper
import com.landevik.video.im.SeduceManager
import com.landevik.video.im.adapter.BoostListAdapter
import com.landevik.video.network.SimpleCallback
import com.landevik.video.network.RequestClient
import com.landevik.video.network.api.BabyApi
import com.landevik.video.network.response.UserCard
import com.landevik.video.network.response.UserSummary
import com.landevik.video.network.user.UserApi
import com.landevik.video.network.user.UserSession
import com.landevik.video.ui.BaseFragment
import com.landevik.video.ui.VideoChatLauncher
import com.landevik.video.ui.videochat.PeerInfo
import com.landevik.video.utils.MeetUtil
import com.landevik.video.utils.ScreenUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.video.charming.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.Locale
import java.util.Random

class BabyListFragment : BaseFragment() {
    /**
     * Shared by the network callbacks, the adapter and the click handlers; it is only replaced as
     * a whole, inside loadBabyList's success path.
     */
    private val babyList = ArrayList<UserSummary>()
    private lateinit var adapter: BabyAdapter
    /**
     * Mirrors the last onHiddenChanged value so trackPageShow can skip the show event while the
     * fragment is hidden.
     */
    private var hidden = false
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * The button state is read before the click handler writes the greeting flag, so "sayhi" is
     * reported for the tap that sends the greeting and "phone" for taps that start a call.
     */
    private fun buildBabyParams(babyItem: UserSummary): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["ca_baby_id"] = babyItem.userId
        // The same key is built in onBindViewHolder; the two must stay identical or the tracked
        // state and the shown icon disagree.
        val btnState = if (PrefStore.getBooleanPref(
                "ca_k_s_s_hi_" + UserSession.userId + "_" + babyItem.userId,
                false
            )
        ) "phone" else "sayhi"
        params["btn_state"] = btnState
        params["user_type"] = getUserTypeCode()
        return params
    }

    private fun openBabyDetail(position: Int) {
        // Guards against stale positions: BabyViewHolder passes getAdapterPosition() minus the
        // boost offset, which can be -1 or lower while the item is detached or being rebound.
        if (position < 0 || position >= babyList.size) return
        val item = babyList[position]
        BabyInfoCharmingActivity.start(activity, item, "ca_baby_fragment")
        val params = HashMap<String, String>()
        params["ca_baby_id"] = item.userId
        trackClick("baby_p", params)
    }

    /**
     * userId and age are strings here; toLong and toInt throw NumberFormatException if either is
     * not numeric.
     */
    private fun callBaby(babyItem: UserSummary) {
        val peer = PeerInfo(
            babyItem.userId.toLong(),
            babyItem.nickName,
            babyItem.avatar,
            1,
            babyItem.country,
            babyItem.age.toInt(),
            true
        )
        VideoChatLauncher.startVideoChat(requireActivity(), "ca_baby_called", peer)
    }

    /**
     * True whenever UserSession.shouldShowBoostMe() returns false; every decision to show, fetch
     * or clear the boost row goes through this.
     */
    private fun shouldShowBoostRow(): Boolean {
        return !UserSession.shouldShowBoostMe()
    }

    /**
     * Always rebinds first so greeting icons and VIP-dependent views reflect changes made
     * elsewhere, then reloads only if data is older than 180000 ms (three minutes). A stored time
     * of 0 means no load has completed yet, and the load started in onViewCreated covers that
     * case.
     */
    private fun refreshIfStale() {
        adapter.notifyDataSetChanged()
        val lastRefresh = PrefStore.getLastRefreshTime()
        if (lastRefresh != 0L && System.currentTimeMillis() - lastRefresh > 180000L) {
            loadBabyList()
        }
        updateBoostRow()
    }

    private fun trackPageShow() {
        if (!hidden) {
            trackShow("baby_p")
        }
        if (babyList.isEmpty()) {
            return
        }
    }

    /**
     * Fetches the boost candidates and hands them to the adapter in random order; errors are
     * ignored, so the row keeps whatever it showed before.
     */
    private fun loadBoostRow() {
        enqueue(
            RequestClient.getApi(UserApi::class.java).fetchBoostMeList(),
            object : SimpleCallback<List<UserCard>?> {
                override fun onSuccess(data: List<UserCard>?) {
                    if (!isUnavailable() && data != null) {
                        val allBabies = data.toMutableList()
                        val randomBabies = ArrayList<UserCard>()
                        val random = Random()
                        // Draws a random remaining element and removes it until none are left, so
                        // every card appears exactly once. Example: for [a, b, c], picking index 1
                        // and then index 0 yields [b, a, c].
                        while (allBabies.size > 0) {
                            val index = random.nextInt(allBabies.size)
                            randomBabies.add(allBabies[index])
                            allBabies.removeAt(index)
                        }
                        // shouldShowBoostRow is checked again on the response because the boost
                        // state can change while the request is pending. An empty result leaves
                        // the current boost row as it is.
                        if (randomBabies.size > 0 && shouldShowBoostRow()) {
                            adapter.setBoostItems(randomBabies)
                        }
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Used for the first load, pull-to-refresh and stale reloads; both callbacks stop the spinner
     * and toggle the empty view.
     */
    private fun loadBabyList() {
        enqueue(
            RequestClient.getApi(BabyApi::class.java).getBabyList(),
            object : SimpleCallback<List<UserSummary>?> {
                override fun onSuccess(data: List<UserSummary>?) {
                    // The response can arrive after the fragment has been detached; requireView
                    // would throw then, so the callback returns early.
                    if (activity == null || activity!!.isFinishing || !isAdded || isRemoving) {
                        return
                    }
                    val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    refreshLayout.setRefreshing(false)
                    
                    if (data != null) {
                        babyList.clear()
                        babyList.addAll(data)
                        // Pick a random set of babies to mark; the choice is kept for the whole day
                        val onlineBabies = ArrayList<String>()
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val calendar = Calendar.getInstance()
                        val today = dateFormat.format(calendar.getTime())
                        val storedDate = PrefStore.getStringPref("key_date_baby_selected", null)
                        val storedIds = PrefStore.getStringPref("key_id_baby_selected", null)
                        
                        val random = Random()
                        // The stored ids are reused only when they were saved today and are
                        // non-empty. Ids that are no longer in the new list simply match no card.
                        if (TextUtils.equals(today, storedDate) && !TextUtils.isEmpty(storedIds)) {
                            val ids = storedIds!!.split(",").toTypedArray()
                            for (id in ids) {
                                onlineBabies.add(id)
                            }
                        } else {
                            val indices = LinkedHashSet<Int>()
                            // Candidates are limited to the first 30 entries, and at most 8
                            // distinct ones are chosen. Example: with 50 entries, 8 unique indices
                            // are drawn from 0..29; with 5 entries, maxIndex is 5 and all five are
                            // chosen. With an empty list the loop never runs and an empty id
                            // string is saved.
                            val maxIndex = minOf(30, babyList.size)
                            // A LinkedHashSet drops duplicate draws, so the loop ends only once
                            // enough distinct indices have been collected, and it keeps them in
                            // draw order.
                            while (indices.size < minOf(8, maxIndex)) {
                                indices.add(random.nextInt(maxIndex))
                            }
                            val sb = StringBuilder()
                            for (i in indices) {
                                sb.append(",")
                                sb.append(babyList[i].userId)
                                onlineBabies.add(babyList[i].userId)
                            }
                            // Each id is written with a leading comma, so only the first character
                            // is removed. Example: ",12,34" becomes "12,34", which the split above
                            // reads back.
                            if (sb.isNotEmpty()) {
                                sb.deleteCharAt(0)
                            }
                            PrefStore.putStringPref("key_date_baby_selected", today)
                            PrefStore.putStringPref("key_id_baby_selected", sb.toString())
                        }
                        // Every entry's online flag is rewritten here, so a card from yesterday's
                        // selection is cleared unless it is chosen again.
                        for (baby in babyList) {
                            baby.online = onlineBabies.contains(baby.userId)
                        }
                        adapter.notifyDataSetChanged()
                    }
                    
                    // Runs even when data is null, so a failed payload still shows the empty view
                    // if nothing is listed.
                    val emptyView = requireView().findViewById<TextView>(R.id.tv_empty)
                    emptyView.setVisibility(if (adapter.isEmptyState()) View.VISIBLE else View.GONE)
                    // Stamped on every successful response, including a null one, which postpones
                    // the next stale reload by three minutes.
                    PrefStore.setLastRefreshTime(System.currentTimeMillis())
                }

                override fun onError(e: Throwable) {
                    if (activity == null || activity!!.isFinishing || !isAdded || isRemoving) {
                        return
                    }
                    val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    refreshLayout.setRefreshing(false)
                    val emptyView = requireView().findViewById<TextView>(R.id.tv_empty)
                    emptyView.setVisibility(if (adapter.isEmptyState()) View.VISIBLE else View.GONE)
                }
            })
    }

    /**
     * Fetches the boost row only when it is allowed and currently empty, so a shown row is not
     * refetched on every resume. When it is not allowed, any shown row is cleared.
     */
    private fun updateBoostRow() {
        if (shouldShowBoostRow()) {
            if (adapter.hasNoBoostItems()) {
                loadBoostRow()
            }
        } else {
            adapter.setBoostItems(ArrayList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fgmt_baby, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fragments switched by show or hide get no onResume, so the refresh and the show event are
     * repeated here when the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (!hidden) {
            refreshIfStale()
            trackPageShow()
        }
    }

    /**
     * Runs on each resume, including the first one after onViewCreated, where the stale check is
     * skipped because no refresh time has been stored yet.
     */
    override fun onResume() {
        super.onResume()
        refreshIfStale()
        trackPageShow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.colorAccent)
        adapter = BabyAdapter()
        gridLayoutManager = GridLayoutManager(getActivity(), 2)
        // Both the footer (always the last position) and the boost row take the full width of two
        // spans; every baby card takes one span.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == adapter.getItemCount() - 1 ||
                    adapter.getItemViewType(position) == adapter.getBoostType()
                ) 2 else 1
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
        recyclerView.setLayoutManager(gridLayoutManager)
        // Card spacing depends on column: the left card gets 2dp left and 1dp right and the right
        // card the reverse, giving even 2dp gutters. Only the first row gets a 3dp top gap.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Without a boost row, baby cards start at position 0, so even positions are the
                // left column.
                if (adapter.hasNoBoostItems()) {
                    var left: Int
                    var top: Int
                    var right: Int
                    if (position % 2 == 0) {
                        left = ScreenUtil.dpToPx(2.0f)
                        right = ScreenUtil.dpToPx(1.0f)
                        top = if (position == 0) ScreenUtil.dpToPx(3.0f) else 0
                    } else {
                        left = ScreenUtil.dpToPx(1.0f)
                        right = ScreenUtil.dpToPx(2.0f)
                        top = if (position == 1) ScreenUtil.dpToPx(3.0f) else 0
                    }
                    outRect.set(left, top, right, ScreenUtil.dpToPx(2.0f))
                } else {
                    var left: Int
                    var right: Int
                    // Position 0 is the boost row here; it gets a 10dp left inset and a 10dp
                    // bottom gap.
                    if (position == 0) {
                        outRect.set(ScreenUtil.dpToPx(10.0f), 0, 0, ScreenUtil.dpToPx(10.0f))
                    } else if (position % 2 == 1) {
                        // Below the full-width boost row, odd positions are the left column.
                        left = ScreenUtil.dpToPx(2.0f)
                        right = ScreenUtil.dpToPx(1.0f)
                        outRect.set(left, 0, right, ScreenUtil.dpToPx(2.0f))
                    } else {
                        left = ScreenUtil.dpToPx(1.0f)
                        right = ScreenUtil.dpToPx(2.0f)
                        outRect.set(left, 0, right, ScreenUtil.dpToPx(2.0f))
                    }
                }
            }
        })
        recyclerView.setAdapter(adapter)
        // A pull refreshes the boost row and the list together; the spinner is stopped by
        // loadBabyList's callbacks.
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                updateBoostRow()
                loadBabyList()
            }
        })
        // Starts the spinner before the first request so the user sees loading until
        // loadBabyList's callback clears it.
        refreshLayout.setRefreshing(true)
        loadBabyList()
    }

    /**
     * Layout is [boost row if boostItems is non-empty] + one card per babyList entry + footer.
     * Example: 10 babies with boost items gives 12 rows: 0 is boost, 1..10 are cards and 11 is the
     * footer.
     */
    private inner class BabyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val footerCount = 1
        private val typeItem = 1
        private val typeFooter = 2
        private val typeBoost = 3
        private val boostCount = 1
        /**
         * Empty means no boost row; this emptiness is the only switch for the position offset used
         * throughout the adapter and the fragment.
         */
        private var boostItems = ArrayList<UserCard>()

        /**
         * Copies the items into the adapter's own list and rebinds everything, because adding or
         * removing the boost row shifts all positions.
         */
        fun setBoostItems(items: List<UserCard>) {
            boostItems.clear()
            boostItems.addAll(items)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return if (boostItems.isEmpty()) babyList.size + footerCount
            else babyList.size + footerCount + boostCount
        }

        /**
         * The footer check comes first, so an empty list with no boost gives a single footer row
         * at position 0.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) typeFooter
            else if (position == 0 && boostItems.isNotEmpty()) typeBoost
            else typeItem
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == typeFooter) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_baby_list_footer, parent, false)
                FooterViewHolder(view)
            } else if (viewType == typeBoost) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_boost_me, parent, false)
                BoostViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_baby_item, parent, false)
                BabyViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is BabyViewHolder) {
                var babyPosition = position
                // Undoes the boost-row offset; it must match the offset in BabyViewHolder.onClick.
                if (boostItems.isNotEmpty()) babyPosition--
                val baby = babyList[babyPosition]
                if (!TextUtils.isEmpty(baby.avatar)) {
                    // Only the first comma-separated entry of the avatar string is shown, trimmed
                    // of surrounding whitespace and control characters.
                    val avatar = Regex(",").split(baby.avatar, 0).toTypedArray()[0].trim { it <= ' ' }
                    holder.avatarView.setImageURI(avatar)
                } else {
                    holder.avatarView.setImageResource(R.drawable.meet_baby_placeholder)
                }
                holder.ageView.text = baby.age
                holder.locationView.text = baby.country
                holder.nameView.text = baby.nickName
                holder.nameView.requestLayout()
                // The status icon comes from the server's status field; the hot marker below uses
                // the locally chosen online flag instead.
                when (baby.status) {
                    "online" -> holder.onlineStatusView.setImageResource(R.drawable.meet_baby_online)
                    "busy" -> holder.onlineStatusView.setImageResource(R.drawable.meet_baby_busy)
                    else -> holder.onlineStatusView.setImageResource(0)
                }
                val greetingKey = "ca_k_s_s_hi_" + UserSession.userId + "_" + baby.userId
                val hasGreeted = PrefStore.getBooleanPref(greetingKey, false)
                holder.phoneButton.setImageResource(if (hasGreeted) R.mipmap.ic_video else R.mipmap.meet_nearby_hi)
                // hasGreeted is captured at bind time. The first tap stores the flag and rebinds
                // so the icon switches to video; later taps start the call.
                holder.phoneButton.setOnClickListener(View.OnClickListener {
                    // Meet button track
                    val params = buildBabyParams(baby)
                    trackClick("babylist_item", params)
                    PrefStore.putBooleanPref(greetingKey, true)
                    if (hasGreeted) {
                        callBaby(baby)
                    } else {
                        ImMessageHelper.sender.sendGreeting(baby.userId)
                        SeduceManager.controller.requestSeduceByConfig(baby.userId.toLong())
                        notifyDataSetChanged()
                    }
                })
                // The hot marker shows only on cards flagged online for today and is hidden for
                // VIP users.
                holder.hotView.setVisibility(if (!baby.online || UserSession.isVip) View.GONE else View.VISIBLE)
            } else if (holder is FooterViewHolder) {
                // The footer layout's root view is expected to be a TextView; the text is blank
                // while the list is empty.
                val textView = holder.itemView as TextView
                if (babyList.isEmpty()) {
                    textView.text = ""
                } else {
                    textView.setText(R.string.meet_baby_footer)
                }
            } else if (holder is BoostViewHolder) {
                // The whole boost list is pushed into the inner horizontal adapter on each bind.
                holder.boostAdapter.setItems(boostItems)
                holder.boostAdapter.notifyDataSetChanged()
            }
        }

        fun getBoostType(): Int {
            return typeBoost
        }

        /**
         * True only when the footer is the sole row, meaning no babies and no boost row.
         */
        fun isEmptyState(): Boolean {
            return getItemCount() == footerCount
        }

        fun hasNoBoostItems(): Boolean {
            return boostItems.isEmpty()
        }
    }

    /**
     * Holds the views of one card; tapping the card opens the detail screen, and tapping the hot
     * marker opens the boost dialog.
     */
    private inner class BabyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val avatarView: SimpleDraweeView
        val ageView: TextView
        val locationView: TextView
        val nameView: TextView
        val onlineStatusView: ImageView
        val phoneButton: ImageView
        val hotView: ImageView

        init {
            avatarView = itemView.findViewById(R.id.iv_icon)
            ageView = itemView.findViewById(R.id.tv_age)
            locationView = itemView.findViewById(R.id.tv_location)
            nameView = itemView.findViewById(R.id.tv_name)
            onlineStatusView = itemView.findViewById(R.id.iv_online_status)
            phoneButton = itemView.findViewById(R.id.phone_btn)
            hotView = itemView.findViewById(R.id.iv_baby_hot)
            itemView.setOnClickListener(this)
            hotView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (getActivity() != null) {
                        MeetUtil.showBoostMeDialog(getActivity()!!)
                    }
                }
            })
        }

        /**
         * Converts the adapter position back to a babyList index by removing the boost-row offset;
         * openBabyDetail rejects out-of-range results.
         */
        override fun onClick(v: View) {
            var position = getAdapterPosition()
            if (!adapter.hasNoBoostItems()) position--
            openBabyDetail(position)
        }
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Hosts the horizontal boost list; the inner adapter is created once per holder and refilled
     * on each bind.
     */
    private inner class BoostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val boostRecycler: RecyclerView
        val boostAdapter: BoostListAdapter
        val headView: ImageView

        init {
            headView = itemView.findViewById(R.id.boost_head)
            boostRecycler = itemView.findViewById(R.id.conversation_recycler_view)
            boostAdapter = BoostListAdapter()
            val layoutManager = LinearLayoutManager(requireContext())
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
            boostRecycler.setLayoutManager(layoutManager)
            boostRecycler.setAdapter(boostAdapter)
            // Tapping the head image opens the boost dialog through the inner adapter, anchored to
            // that image.
            headView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    boostAdapter.openBoostDialog(headView)
                }
            })
        }
    }
}
