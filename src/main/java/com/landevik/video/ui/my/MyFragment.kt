/*
 * The fragment shows the signed-in user's profile header (name, ID, avatar, VIP badge, coin
 * balance) and sends taps on its rows to other screens. onActivityCreated caches the wallet views,
 * wires every tappable view to onClick, and observes the balance LiveData; each balance update
 * also refreshes the profile, as do onResume and onHiddenChanged. updateProfileView reads
 * UserSession and stores the user in userBean. showUserInfoDialog and its copy buttons read that
 * cached user, so the dialog stays closed until a refresh has found one. The fragment is
 * registered on BusRegistry in onCreate and unregistered in onDestroy, matching its @Subscribe
 * handler.
 */
package com.landevik.video.ui.my

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.landevik.video.im.image.BusRegistry
import com.landevik.video.membership.status.StatusManager
import com.landevik.video.network.response.UserAssets
import com.landevik.video.network.user.UserBean
import com.landevik.video.network.user.UserSession
import com.landevik.video.ui.BalanceManager
import com.landevik.video.ui.BaseFragment
import com.landevik.video.ui.MeContainerNavigator
import com.landevik.video.ui.MyPageLauncher
import com.landevik.video.ui.dialog.BindViewHolder
import com.landevik.video.ui.dialog.BindingDialog
import com.landevik.video.ui.guide.MEContainerCharmingActivity
import com.landevik.video.ui.login.LoginCharmingActivity
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.video.charming.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment(), View.OnClickListener {

    /**
     * Last user read by updateProfileView, or null when none was found; showUserInfoDialog returns
     * early while it is null.
     */
    private var userBean: UserBean? = null

    /**
     * Coin label inside wallet_layout, assigned in onActivityCreated and written by the balance
     * observer; it is lateinit, so reading it earlier throws.
     */
    private lateinit var coinNumber: TextView

    /**
     * Wallet and VIP rows inside wallet_layout; onClick compares the tapped view to them by
     * identity to pick a destination.
     */
    private lateinit var walletItem: View
    private lateinit var vipItem: View

    /**
     * An empty string is skipped, so the clipboard keeps its previous content; activity!! throws
     * if the fragment is detached.
     */
    private fun copyToClipboard(content: String) {
        if (TextUtils.isEmpty(content)) {
            return
        }
        val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
    }

    private fun reportClick(action: String) {
    }

    /**
     * Builds a centered dialog at 80% of the width showing the cached user's ID and password with
     * copy buttons; tapping outside does not close it.
     */
    private fun showUserInfoDialog() {
        if (userBean == null) {
            return
        }

        BindingDialog.Builder(activity!!)
            .setLayoutRes(R.layout.meet_dialog_show_user_info)
            .setWidthRatio(0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.6f)
            .setCancelOnTouchOutside(false)
            .setDismissListener(DialogDismissListener)
            .setBindViewListener(object : BindingDialog.BindViewListener {
                // The !! calls rely on the null check at the top of showUserInfoDialog having
                // passed.
                override fun bindView(bindViewHolder: BindViewHolder) {
                    val userPassValue = bindViewHolder.getView<TextView>(R.id.user_pass_value)
                    val userIdValue = bindViewHolder.getView<TextView>(R.id.user_id_value)
                    userPassValue.text = userBean!!.password
                    userIdValue.text = userBean!!.userId
                }
            })
            .setIds(R.id.user_id_copy, R.id.user_pass_copy, R.id.close_icon)
            .setOnViewClickListener { viewHolder, view, dialog ->
                when (view.id) {
                    R.id.user_id_copy -> {
                        copyToClipboard(userBean!!.userId)
                        dialog.dismiss()
                        showToast(R.string.meet_copy_user_info_tip_message)
                    }

                    R.id.user_pass_copy -> {
                        copyToClipboard(userBean!!.password)
                        dialog.dismiss()
                        showToast(R.string.meet_copy_user_info_tip_message)
                    }

                    R.id.close_icon -> {
                        dialog.dismiss()
                    }
                }
            }
            .build()
            .show()
    }

    /**
     * Refreshes the header from UserSession and caches the user; when there is no user, only the
     * sign-in entrance and edit icon are toggled.
     */
    private fun updateProfileView() {
        if (isUnavailable) {
            return
        }

        // Storing the result even when it is null means a signed-out refresh also clears userBean,
        // which stops the info dialog from opening.
        val userInfo = UserSession.getUser()
        this.userBean = userInfo
        if (userInfo != null) {
            val userName = requireView().findViewById<TextView>(R.id.user_name)
            userName.text = userInfo.nickName
            val userId = requireView().findViewById<TextView>(R.id.user_id)
            val userIds = "ID ${userInfo.userId}"
            userId.text = userIds


            val vipTipIcon = requireView().findViewById<ImageView>(R.id.vip_tip_icon)
            vipTipIcon.setImageResource(if (UserSession.isVip()) R.drawable.meet_vip_tip_icon else R.drawable.meet_no_vip_tip_icon)

            // With neither fb nor google linked the account gets the sign-in entrance instead of
            // the edit icon; linking either one swaps them.
            if (TextUtils.isEmpty(userInfo.fb) && TextUtils.isEmpty(userInfo.google)) {
                requireView().findViewById<LinearLayout>(R.id.sign_in_entrance).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.change_profile_icon).visibility =
                        View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.sign_in_entrance).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.change_profile_icon).visibility =
                        View.VISIBLE
            }
            //头像
            var profileDefaultId = R.drawable.meet_default_header_icon_male
            // A sex value of 1 selects the female placeholder; every other value, including 0,
            // keeps the male one.
            if (userInfo.sex == 1) {
                profileDefaultId = R.drawable.meet_default_header_icon_female
            }
            val profileImage = requireView().findViewById<SimpleDraweeView>(R.id.profile_image)
            (profileImage.hierarchy as GenericDraweeHierarchy).apply {
                setPlaceholderImage(profileDefaultId)
            }
            val avatar = userInfo.avatar
            // A null avatar or one whose URL contains this path is not loaded, so the placeholder
            // set above is what shows.
            if (avatar != null && !avatar.contains("meet/avatar/tou.png")) {
                profileImage.setImageURI(avatar)
            }
            (profileImage.hierarchy as GenericDraweeHierarchy).run {//边框颜色：VIP为黄色，否则为白色
                // roundingParams is null when the hierarchy has no rounding; then the colour step
                // is skipped and null is passed back unchanged.
                val roundingPramas = roundingParams
                if (roundingPramas != null) {
                    roundingPramas.setBorderColor(Color.parseColor(if (UserSession.isVip()) "#FFF451" else "#FEFEFE"))
                }
                setRoundingParams(roundingPramas)
            }

        } else {
            requireView().findViewById<LinearLayout>(R.id.sign_in_entrance).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.change_profile_icon).visibility = View.GONE
        }
    }

    /**
     * Uses the application context and skips the toast when the activity is gone or finishing, so
     * a late tap in the dialog shows nothing.
     */
    protected fun showToast(resId: Int) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            Toast.makeText(activity.applicationContext, resId, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The view exists here because onCreateView has already returned, so requireView() does not
     * throw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<TextView>(R.id.user_id).isSelected = true


        // These lookups search only inside wallet_layout, so the views must be its descendants or
        // the non-null assignments fail.
        coinNumber = requireView().findViewById<View>(R.id.wallet_layout).findViewById<TextView>(R.id.coin_number)
        walletItem = requireView().findViewById<View>(R.id.wallet_layout).findViewById<View>(R.id.wallet)
        val walletName = requireView().findViewById<View>(R.id.wallet_layout).findViewById<TextView>(R.id.wallet_name)
        val walletIv = requireView().findViewById<View>(R.id.wallet_layout).findViewById<ImageView>(R.id.wallet_ic)
        vipItem = requireView().findViewById<View>(R.id.wallet_layout).findViewById<View>(R.id.llayout_vip)


        // Every tappable view shares this fragment as listener; onClick tells them apart by
        // comparing the view instances.
        requireView().findViewById<ImageView>(R.id.vip_tip_icon).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.faq).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.feedback).setOnClickListener(this)
        requireView().findViewById<View>(R.id.wallet_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.setting).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.change_profile_icon).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.user_id).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.user_name).setOnClickListener(this)
        requireView().findViewById<SimpleDraweeView>(R.id.profile_image).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.sign_in_entrance).setOnClickListener(this)
        walletItem.setOnClickListener(this)
        vipItem.setOnClickListener(this)

        // Accounts with isBabyUser set lose the whole wallet block; onClick also ignores their
        // avatar and name taps.
        if (UserSession.isBabyUser) {//宝宝账号
            requireView().findViewById<View>(R.id.wallet_layout).visibility = View.GONE
        }
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed and is
        // added again for each new view. Each emission refreshes the profile and writes the coin
        // count, for example coin 120 shows "120".
        BalanceManager.getInstance().balanceLiveData.observe(viewLifecycleOwner, object : Observer<UserAssets> {
            override fun onChanged(assets: UserAssets) {
                if (isUnavailable) {
                    return
                }
                updateProfileView()
                val membershipInfo = StatusManager.get().currentStatus

                coinNumber.text = assets.coin.toString()

            }
        })

    }

    /**
     * Tapping user_id opens the info dialog. Any other view is matched against fresh lookups or
     * the cached rows, and every screen launch passes 1 as its last argument.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<TextView>(R.id.user_id)) {//用户信息弹窗
            showUserInfoDialog()
        } else {
            val activity = activity
            if (v == requireView().findViewById<ImageView>(R.id.change_profile_icon)//编辑
                || v == requireView().findViewById<SimpleDraweeView>(R.id.profile_image)
                || v == requireView().findViewById<TextView>(R.id.user_name)
            ) {
                // For baby accounts, taps on the avatar and name are dropped, but
                // change_profile_icon still opens the editor.
                if ((v == requireView().findViewById<SimpleDraweeView>(R.id.profile_image)
                            || v == requireView().findViewById<TextView>(R.id.user_name))
                    && UserSession.isBabyUser
                ) {
                    return
                }
                MEContainerCharmingActivity.start(
                    activity,
                    MeEditFragment::class.java,
                    null,
                    1
                )
            } else if (v == requireView().findViewById<LinearLayout>(R.id.setting)) { //设置
                MEContainerCharmingActivity.start(
                    activity,
                    MeSettingsFragment::class.java,
                    null,
                    1
                )
            } else if (v == requireView().findViewById<ImageView>(R.id.vip_tip_icon)) {//VIP图标
                // The VIP icon and the VIP row launch the same page with from_page "ca_userinfo";
                // only the row also calls reportClick.
                val bundle = Bundle()
                bundle.putString("from_page", "ca_userinfo")
                MyPageLauncher.launchMyPage(activity, bundle, 1)
            } else if (v == vipItem) {//VIP
                reportClick("vip")
                val bundle = Bundle()
                bundle.putString("from_page", "ca_userinfo")
                MyPageLauncher.launchMyPage(activity, bundle, 1)
            } else if (v == walletItem) {//Wallet
                reportClick("wallet")
                // The wallet screen reads its source from the key "ca_k_from" rather than
                // "from_page".
                val bundle = Bundle()
                bundle.putString("ca_k_from", "ca_userinfo")
                MeContainerNavigator.openFromFragment(activity, bundle, 1)
            } else if (v == requireView().findViewById<LinearLayout>(R.id.sign_in_entrance)) {//登录
                LoginCharmingActivity.launch(activity)
            } else if (v == requireView().findViewById<LinearLayout>(R.id.feedback)) {//意见反馈
                MEContainerCharmingActivity.start(
                    activity,
                    FeedbackFragment::class.java,
                    null,
                    1
                )
            } else if (v == requireView().findViewById<LinearLayout>(R.id.faq)) {//FAQ
                // The FAQ screen gets both its URL and its title through the bundle.
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    "https://app.example/help/FAQ.html"
                )
                bundle.putString("page_title", getString(R.string.meet_my_cell_faq))
                MEContainerCharmingActivity.start(
                    activity,
                    FaqFragment::class.java,
                    bundle,
                    1
                )
            }

        }
    }

    /**
     * Registering here and unregistering in onDestroy keeps the subscription for the fragment's
     * whole life, across view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BusRegistry.register(this@MyFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fgmt_my, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusRegistry.unregister(this@MyFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives Integer events from the bus, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventCode: Integer) {
        eventCode.toInt()
    }


    /**
     * Showing a fragment through hide/show does not trigger onResume, so the header is refreshed
     * here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateProfileView()
        }
    }

    /**
     * A hidden fragment skips the refresh; onHiddenChanged does it once the fragment is shown.
     */
    override fun onResume() {
        super.onResume()
        if (isHidden) {
            return
        }
        updateProfileView()
    }

}
