/*
 * Shows one ranking, hourly or weekly by the "type_rank" argument, from a RankViewModel scoped to
 * this fragment. onViewCreated observes only the LiveData for its type and asks for data. Each
 * list that arrives fills the three podium slots, hands the rest to RankAdapter and restarts the
 * countdown, whose end loads the list again. The hourly page also observes the previous day's list
 * and shows its first entry once. The view binding lives from onCreateView to onDestroyView, and
 * every callback returns early once it is null.
 */
package com.landevik.video.ui.rank

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.landevik.video.databinding.FooterRankingBinding
import com.landevik.video.databinding.LayoutRankingBinding
import com.landevik.video.network.response.UserSummary
import com.video.charming.R
import java.util.Calendar

/**
 * One ranking page of RankActivity: "type_rank" 0 is this hour's list (with yesterday's best
 * above it), 1 is this week's. The first three stand on the podium, the rest are listed below,
 * and a countdown shows when the list starts over.
 */
class RankFragment : Fragment() {

    private var binding: LayoutRankingBinding? = null
    private lateinit var viewModel: RankViewModel
    private var type = 0
    /**
     * At most one timer runs: startCountdown cancels the old one before starting another, and
     * onDestroyView cancels the last.
     */
    private var timer: CountDownTimer? = null
    private val adapter = RankAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing argument means 0, the hourly page.
        type = arguments?.getInt("type_rank") ?: 0
        val binding = LayoutRankingBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        viewModel = ViewModelProvider(this).get(RankViewModel::class.java)
        binding.tvTitleThis?.setText(if (type == 0) R.string.rank_title_this_hour else R.string.rank_title_this_week)
        binding.rvRankingList?.layoutManager = LinearLayoutManager(context)
        binding.rvRankingList?.adapter = adapter
        // Pull to refresh asks for the same list again, and the spinner stops in showList.
        binding.refreshLayout?.setOnRefreshListener { load() }
        val list = if (type == 0) viewModel.hourlyRankList else viewModel.weeklyRankList
        list.observe(viewLifecycleOwner, Observer { showList(it) })
        if (type == 0) {
            viewModel.lastDayRankList.observe(viewLifecycleOwner, Observer { showLastDay(it) })
            // Asked once per view; showLastDay only uses the first non-empty list it gets.
            viewModel.requestLastDayData()
        }
        // The spinner shows before the first load and stops when a list arrives, even an empty or
        // null one.
        binding.refreshLayout?.isRefreshing = true
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        binding = null
    }

    private fun load() {
        viewModel.requestRankData(type == 0)
    }

    private fun showList(list: List<UserSummary>?) {
        val binding = binding ?: return
        binding.refreshLayout?.isRefreshing = false
        // A null list is treated like an empty one: the empty view shows and all three podium
        // slots are cleared.
        val users = list ?: emptyList()
        binding.emptyViewCharm()?.visibility = if (users.isEmpty()) View.VISIBLE else View.GONE
        val avatars = listOf(binding.draweeviewTop1, binding.draweeviewTop2, binding.draweeviewTop3)
        val names = listOf(binding.tvUserNameTop1, binding.tvUserNameTop2, binding.tvUserNameTop3)
        val hots = listOf(binding.tvHotValueTop1, binding.tvHotValueTop2, binding.tvHotValueTop3)
        val dots = listOf(binding.pointOnline1, binding.pointOnline2, binding.pointOnline3)
        for (i in 0 until 3) {
            // Slots beyond the list are blanked: with 2 users the third slot gets an empty image,
            // empty texts and a hidden dot.
            val user = users.getOrNull(i)
            avatars[i]?.setImageURI(user?.avatar ?: "")
            names[i]?.text = user?.nickName ?: ""
            hots[i]?.text = user?.score?.toString() ?: ""
            dots[i]?.visibility = if (user?.online == true) View.VISIBLE else View.GONE
        }
        // Places 4 and on; a list of 3 or fewer leaves only the footer.
        adapter.users = users.drop(3)
        adapter.notifyDataSetChanged()
        startCountdown()
    }

    private fun showLastDay(list: List<UserSummary>?) {
        val stub = binding?.stubLastDay ?: return
        // A ViewStub leaves its parent once inflated, so a null parent means the stub was already
        // used.
        if (list.isNullOrEmpty() || stub.parent == null) {
            return
        }
        // The stub is inflated once; the first list it gets stays.
        val view = stub.inflate()
        view.findViewById<SimpleDraweeView>(R.id.sdv_last_day_avatar).setImageURI(list[0].avatar ?: "")
        view.findViewById<TextView>(R.id.tv_last_day_name).text = list[0].nickName
    }

    /**
     * Counts down, from the server's time, to the next hour (type 0) or the next Monday (type 1).
     */
    private fun startCountdown() {
        val countdown = binding?.tvRankCountdown ?: return
        // A serverTime of zero or less falls back to the device clock.
        val now = if (viewModel.serverTime > 0) viewModel.serverTime else System.currentTimeMillis()
        // Uses the device's default time zone. Hourly, 14:37:12 becomes 14:00:00 and then
        // 15:00:00. Weekly, the time goes to midnight and days are added at least once until
        // Monday, so from Monday 10:00 the end is the next Monday 00:00, 6 days and 14 hours
        // later.
        val end = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            if (type == 0) {
                add(Calendar.HOUR_OF_DAY, 1)
            } else {
                set(Calendar.HOUR_OF_DAY, 0)
                do {
                    add(Calendar.DAY_OF_MONTH, 1)
                } while (get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            }
        }.timeInMillis
        timer?.cancel()
        // Ticks every second for the time left until end; onFinish then loads the list, and that
        // list's arrival starts the next countdown.
        timer = object : CountDownTimer(end - now, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                countdown.text = formatLeft(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                load()
            }
        }.start()
    }

    private fun formatLeft(seconds: Long): String {
        // Hours wrap at 24 and whole days go into the string resource: 90061 seconds give 1 day
        // and "01:01:01". Below 86400 seconds only the time shows.
        val time = String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60)
        return if (seconds >= 86400) getString(R.string.rank_countdown_days, seconds / 86400, time) else time
    }

    private fun LayoutRankingBinding.emptyViewCharm(): View? = root.findViewById(R.id.empty_view_charm)

    /**
     * Places 4 and on, then the footer.
     */
    private class RankAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var users: List<UserSummary> = emptyList()

        // One extra row for the footer, so it shows even with no users.
        override fun getItemCount(): Int = users.size + 1

        override fun getItemViewType(position: Int): Int = if (position < users.size) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = if (viewType == 0) {
                inflater.inflate(R.layout.item_ranking, parent, false)
            } else {
                FooterRankingBinding.inflate(inflater, parent, false).root
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The footer row binds nothing.
            if (position >= users.size) {
                return
            }
            val user = users[position]
            val view = holder.itemView
            // Adapter position 0 is place 4, after the podium's three.
            view.findViewById<TextView>(R.id.tv_rank_position).text = (position + 4).toString()
            view.findViewById<SimpleDraweeView>(R.id.sdv_rank_avatar).setImageURI(user.avatar ?: "")
            view.findViewById<TextView>(R.id.tv_rank_name).text = user.nickName
            view.findViewById<TextView>(R.id.tv_rank_hot).text = user.score.toString()
            view.findViewById<View>(R.id.point_rank_online).visibility = if (user.online) View.VISIBLE else View.GONE
        }
    }
}
