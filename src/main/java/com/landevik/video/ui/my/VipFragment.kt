/*
 * Shows a VIP subscription purchase screen. It loads subscription products from the server, binds
 * up to three price cards by each product's sort value, then asks the billing library for store
 * prices and overwrites the server prices with them. Tapping a card selects it (card 2 by
 * default), and the send button opens a payment dialog for the CoinBean stored in the selected
 * card's tag, with analytics parameters built from the fragment arguments. A separately loaded
 * PurchaseInfo decides whether a subscription dialog follows a successful purchase, and an
 * EventBus Integer event of 4 reloads it. A balance LiveData observer and onResume keep the VIP
 * expiry tip current.
 */
package com.landevik.video.ui.my

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingResult
import com.landevik.video.MeetCharmingApp
import com.landevik.video.analytics.EventReport
import com.landevik.video.cache.PrefStore
import com.landevik.video.config.VipBoostConfig
import com.landevik.video.databinding.ItemVipBannerBinding
import com.landevik.video.network.BillingManager
import com.landevik.video.network.RequestClient
import com.landevik.video.network.SimpleCallback
import com.landevik.video.network.api.PayApi
import com.landevik.video.network.bean.CoinBean
import com.landevik.video.network.response.GenericResponse
import com.landevik.video.network.response.PurchaseInfo
import com.landevik.video.network.response.UserAssets
import com.landevik.video.network.user.UserApi
import com.landevik.video.network.user.UserSession
import com.landevik.video.payment.promotion.PaymentAnalytics
import com.landevik.video.ui.BaseMeFragment
import com.landevik.video.ui.SubVipDialog
import com.landevik.video.ui.BalanceManager
import com.landevik.video.ui.dialog.BindViewHolder
import com.landevik.video.ui.dialog.BindingDialog
import com.landevik.video.ui.login.LoginCharmingActivity
import com.landevik.video.ui.setLightStatusBar
import com.landevik.video.ui.widget.banner.Banner
import com.landevik.video.ui.widget.banner.BannerAdapter
import com.landevik.video.utils.DateUtils
import com.landevik.video.utils.LogUtils
import com.video.charming.R
import common.ui.statusbar.StatusBarUtils
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VipFragment : BaseMeFragment(), View.OnClickListener {
    /**
     * Kept so cancelRequests can cancel the pending product request when the fragment is
     * destroyed.
     */
    private var productsCall: Call<GenericResponse<List<CoinBean>>>? = null
    private var userRemainCall: Call<GenericResponse<UserAssets>>? = null

    /**
     * Set in loadProducts before the request and copied onto the coin at purchase time; it also
     * chooses between the "subs" and "inapp" billing queries.
     */
    private var productType: String? = null
    /**
     * Set by setCardSelected; its tag is written only by bindCoinCard, so the tag stays null until
     * products load and the send button does nothing before then.
     */
    private var selectedView: View? = null     // tag: CoinBean

    /**
     * Replaced wholesale on each successful product load; applySkuDetails then edits these same
     * objects in place, so the card tags see the store prices.
     */
    private val coinBeans = mutableListOf<CoinBean>()
    /**
     * Null until loadSubscriptionInfo succeeds; while null, onClick passes false for isVipSub and
     * the subscription dialog is passed no purchase info.
     */
    private var vipInfo: PurchaseInfo? = null

    /**
     * Built in the same order as coinBeans and handed to the billing query as the product ids to
     * price.
     */
    private val productIds = mutableListOf<String>()

    /**
     * Keeps this default unless a non-empty from_page argument arrives; it also decides which
     * banner item is shown first.
     */
    private var fromPage = "other" // 该user页面来源
    private var babyId = ""
    private var preFrom = ""
    private var vctType = ""

    /**
     * Each key is added only when its value is non-empty, and a new map is returned on every call,
     * so callers can add keys without touching other events. Example: fromPage "boost_me", the
     * other fields empty, productId "p1" gives {ca_k_from=boost_me, ca_prod_id=p1}.
     */
    private fun buildParams(productId: String?) = HashMap<String, String>().apply {
        if (isNonEmpty(fromPage)) {
            put("ca_k_from", fromPage)
        }
        if (isNonEmpty(preFrom)) {
            put("ca_pre_from", preFrom)
        }
        if (isNonEmpty(vctType)) {
            put("ca_k_vct_type", vctType)
        }
        if (isNonEmpty(babyId)) {
            put("ca_baby_id", babyId)
        }
        if (isNonEmpty(productId)) {
            put("ca_prod_id", productId!!)
        }
    }

    /**
     * Writes the coin into the card's tag, which onClick later reads to make the purchase, then
     * fills the title, price, hot badge and discount text.
     */
    private fun bindCoinCard(view: View?, coin: CoinBean?) {
        if (isContainerGone) {
            return
        }
        if (view == null || coin == null) {
            return
        }
        view.tag = coin
        val dayNumTv = view.findViewById<TextView>(R.id.day_num)
        val moneyTv =
            view.findViewById<TextView>(R.id.money).apply {
                if (VipBoostConfig.get().vipShowTotalPrice) {
                    visibility = View.VISIBLE
                    text = coin.payPrice
                } else {
                    visibility = View.GONE
                }
            }
        val priceTv =
            view.findViewById<TextView>(R.id.price).apply {
                text = coin.showPrice
            }
        // Copies the card's current selection onto its text, so rebinding after store prices
        // arrive keeps the highlighted card's styling.
        moneyTv.isSelected = view.isSelected
        priceTv.isSelected = view.isSelected
        val saveMoneyTv = view.findViewById<TextView>(R.id.save_money)
        val savedLayout = view.findViewById<View>(R.id.saved_layout)
        val hotLayout = view.findViewById<View>(R.id.hot_layout)
        // Only a hot value of exactly 1 shows the badge.
        hotLayout.visibility = if (coin.hot == 1) View.VISIBLE else View.GONE
        dayNumTv.text = coin.title
        val discount = coin.discount
        // INVISIBLE rather than GONE keeps the card the same height whether or not it has a
        // discount. Example: a discount of 20 is formatted into the save string as "20%".
        if (discount <= 0) {
            savedLayout.visibility = View.INVISIBLE
        } else {
            savedLayout.visibility = View.VISIBLE
            saveMoneyTv.text =
                MeetCharmingApp.getInstance().getString(
                    R.string.meet_vip_card_save_desc,
                    coin.discount.toString() + "%",
                )
        }
    }

    /**
     * Only a selecting call records selectedView; deselecting calls leave it alone. Because
     * selectCard deselects the other two cards, selectedView ends up as the card whose index was
     * passed.
     */
    private fun setCardSelected(view: View?, isSelect: Boolean) {
        if (isSelect) {
            selectedView = view
        }
        val moneyTv = view!!.findViewById<TextView>(R.id.money)
        moneyTv.isSelected = isSelect
    }

    /**
     * Records a view event, stamps productType on the coin and opens the matching dialog:
     * subscription coins get the subscription dialog with vipInfo, all other coins get the plain
     * pay dialog. isVipSub is true only when vipInfo has loaded.
     */
    private fun purchaseCoin(coin: CoinBean?, isVipSub: Boolean) {
        if (isContainerGone) {
            return
        }
        if (coin == null) {
            return
        }
        trackVipView(coin.productId)
        coin.type = productType
        val callback = object : PayTypeDialog.PayCallbackAdapter() {
            // Stays empty until one of the selection callbacks runs, so a pay click before any
            // selection sends an empty ca_paytype.
            private var payType = ""

            override fun onPaytmSelected() {
                super.onPaytmSelected()
                payType = "ca_paytm"
            }

            override fun onPayClicked() {
                val param = buildParams(coin.productId)
                param["ca_paytype"] = payType
                PaymentAnalytics.sendButtonEvent("vip", param)
            }

            override fun onGooglePaySelected() {
                super.onGooglePaySelected()
                payType = "ca_gppay"
            }

            // Returns without tracking when the host activity is finishing; otherwise it always
            // sends the success event and always launches LoginCharmingActivity.
            override fun onSuccess() {
                containerActivity?.let {
                    if (it.isFinishing) {
                        return
                    }
                    // 此处埋点
                    PaymentAnalytics.sendPaySuccessEvent("vip", buildParams(coin.productId))
                    // The follow-up subscription dialog needs three things together: a
                    // subscription coin, loaded vipInfo, and the "ca_gppay" selection.
                    if (coin.isVipSub && isVipSub) {
                        if (TextUtils.equals("ca_gppay", payType)) {
                            SubVipDialog(it, DismissDialogAction).show()
                        }
                    }
                    LoginCharmingActivity.launchFromActivity(it)
                }
            }
        }
        if (coin.isVipSub) {
            PayTypeDialog.showSubscriptionDialog(containerActivity, coin, vipInfo, fromPage, babyId, callback)
        } else {
            PayTypeDialog.showPayDialogWithBabyIdAndSkipUi(containerActivity, coin, fromPage, babyId, callback, true)
        }
    }

    private fun isNonEmpty(s: String?) = !TextUtils.isEmpty(s)

    private fun trackVipView(productId: String?) {
        PaymentAnalytics.sendEvent("vip", buildParams(productId))
    }

    /**
     * Sets the selection state on all three cards before updating their text. Example:
     * selectCard(2) marks only card_ll_2 and makes it selectedView. An index outside 1..3
     * deselects every card but leaves selectedView unchanged.
     */
    private fun selectCard(index: Int) {
        requireView().findViewById<View>(R.id.card_ll_1).isSelected = index == 1
        requireView().findViewById<View>(R.id.card_ll_2).isSelected = index == 2
        requireView().findViewById<View>(R.id.card_ll_3).isSelected = index == 3
        setCardSelected(requireView().findViewById(R.id.card_ll_1), index == 1)
        setCardSelected(requireView().findViewById(R.id.card_ll_2), index == 2)
        setCardSelected(requireView().findViewById(R.id.card_ll_3), index == 3)
    }

    /**
     * Each call is nulled after it is cancelled.
     */
    private fun cancelRequests() {
        if (productsCall != null && !productsCall!!.isCanceled()) {
            productsCall!!.cancel()
            productsCall = null
        }
        if (userRemainCall != null && !userRemainCall!!.isCanceled()) {
            userRemainCall!!.cancel()
            userRemainCall = null
        }
    }

    /**
     * VIP users leave through the default animation; everyone else first sees the exit dialog.
     */
    private fun handleBack() {
        if (UserSession.isVip) {
            playDefaultAnim()
        } else {
            showExitDialog()
        }
    }

    /**
     * Aligns the point view's top margin with the status bar height.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireView().findViewById<View>(R.id.point).layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarUtils.getStatusBarHeight(activity)
        requireView().findViewById<ImageView>(R.id.back_icon).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.send_btn_tv).setOnClickListener(this)
        setupPlaceholder()
        VipBoostConfig.get()
        requireView().findViewById<View>(R.id.card_ll_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectCard(1)
            }
        })
        requireView().findViewById<View>(R.id.card_ll_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectCard(2)
            }
        })
        requireView().findViewById<View>(R.id.card_ll_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectCard(3)
            }
        })
        // Selecting card 2 before products load means selectedView already points at card_ll_2
        // when bindCoinCards writes its tag. The product and subscription requests then run
        // concurrently.
        selectCard(2)
        loadProducts()
        loadSubscriptionInfo()
        setupBanner()

        Log.d(LOG_TAG, "jdoe onActivityCreated: $fromPage")

        // The banner must already have its data from setupBanner before the current item is moved
        // here.
        when (fromPage) {
            "ca_m_im" -> {
                requireView().findViewById<Banner>(R.id.banner_vip).setCurrentItem(1)
            }

            "boost_me" -> {
                requireView().findViewById<Banner>(R.id.banner_vip).setCurrentItem(2)
            }
        }

        // 钱包余额更新通知
        BalanceManager.getInstance().balanceLiveData.observe(viewLifecycleOwner, object : Observer<UserAssets> {
            override fun onChanged(t: UserAssets) {
                if (isUnavailable()) {
                    return
                }
                if (t.vipTime == -1L) {
                    requireView().findViewById<TextView>(R.id.top_tip).visibility = View.INVISIBLE
                    return
                }
                if (UserSession.isVip) {
                    requireView().findViewById<TextView>(R.id.top_tip).visibility = View.VISIBLE
                    val vipDate = DateUtils.format(t.vipTime, "yyyy.MM.dd")
                    LogUtils.d("Vip", "new vip date is $vipDate")
                    requireView().findViewById<TextView>(R.id.top_tip).text =
                        resources.getString(R.string.meet_vip_remaining_day_count_desc, vipDate)
                }
            }
        })
        // Called after the observer is registered, so the refreshed balance reaches it.
        BalanceManager.getInstance().refreshBalance()

        // 给发送按钮增加一个呼吸动画
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.06f, 1f, 0.94f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.06f, 1f, 0.94f, 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(requireView().findViewById<TextView>(R.id.send_btn_tv), scaleX, scaleY)
        animator.duration = 1200
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * The clicked view is compared against freshly looked-up views each time. The send button is
     * ignored until the selected card holds a CoinBean tag.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<ImageView>(R.id.back_icon)) {
            handleBack()
        } else if (v == requireView().findViewById<TextView>(R.id.send_btn_tv)) {
            if (selectedView?.tag == null) {
                return
            }
            val coin = selectedView!!.tag as CoinBean
            purchaseCoin(coin, vipInfo != null)
        }
    }

    /**
     * EventBus is registered here and unregistered in onDestroy, so subscription refresh events
     * arrive for the fragment's whole lifetime, not just while its view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BillingManager.getInstance().restorePurchases()
        EventBus.getDefault().register(this)
        arguments?.let {
            val from = it.getString("from_page") ?: ""
            babyId = it.getString("attach_babyid") ?: ""
            preFrom = it.getString("p_f_p") ?: ""
            vctType = it.getString("c_t") ?: ""
            // An empty from_page keeps the "other" default.
            if (!TextUtils.isEmpty(from)) {
                fromPage = from
            }
        }
        // Passing null leaves ca_prod_id out of the page-view parameters.
        EventReport.trackPageView("vip", buildParams(null))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Switches the status bar to light mode before the VIP layout is inflated.
        setLightStatusBar(containerActivity, true)
        return LayoutInflater.from(requireContext()).inflate(R.layout.meet_vip_fragment, container, false)
    }

    /**
     * Cancels the product request, unregisters from EventBus and clears the billing listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelRequests()
        EventBus.getDefault().unregister(this)
        BillingManager.getInstance().clearListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // EventBus delivers boxed events, so the parameter stays java.lang.Integer
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(type: Integer) {
        if (type.toInt() == 4) {
            this.loadSubscriptionInfo()
        }
    }

    override fun onPause() {
        super.onPause()
        // Safe calls because the view may already be gone when the fragment pauses.
        view?.findViewById<Banner>(R.id.banner_vip)?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Reads the expiry from UserSession; the balance observer may overwrite this text later
        // with a newer vipTime.
        if (UserSession.isVip) {
            val vipTime = UserSession.getVipTime()
            requireView().findViewById<TextView>(R.id.top_tip).visibility = View.VISIBLE
            val vipDate = DateUtils.format(vipTime, "yyyy.MM.dd")
            requireView().findViewById<TextView>(R.id.top_tip).text =
                resources.getString(R.string.meet_vip_remaining_day_count_desc, vipDate)
        }
        view?.findViewById<Banner>(R.id.banner_vip)?.resume()
    }

    /**
     * Stateless, so one shared instance serves every SubVipDialog; confirming only dismisses it.
     */
    private object DismissDialogAction : SubVipDialog.ConfirmListener {
        override fun onConfirm(dialog: SubVipDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Holds the fragment weakly, so a slow billing reply does not keep a destroyed fragment alive,
     * and it applies prices only while the fragment is still added.
     */
    private class BillingListener(fragment: VipFragment?) : com.android.billingclient.api.SkuDetailsResponseListener {
        private val ref: WeakReference<VipFragment> = WeakReference(fragment)

        override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<com.android.billingclient.api.SkuDetails>?) {
            if (ref.get() != null) {
                if (ref.get()!!.isAdded) {
                    ref.get()!!.applySkuDetails(skuDetailsList)
                }
            }
        }
    }

    /**
     * Copies the store's price, timestamp and currency onto every loaded coin whose productId
     * matches a store entry, taking the first match for each coin, then rebinds the cards.
     * Coins with no match keep their server values. A null or empty list returns before any
     * rebinding.
     */
    fun applySkuDetails(skuDetailsList: List<com.android.billingclient.api.SkuDetails>?) {
        if (isContainerGone) {
            return
        }
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return
        }
        // Store prices are in micros, so a 4.99 price gives a timestamp of 4990000.
        for (coin in coinBeans) {
            for (details in skuDetailsList) {
                if (!TextUtils.equals(coin.productId, details.getSku())) {
                    continue
                }
                coin.priceText = details.getPrice()
                coin.timestamp = details.getPriceAmountMicros()
                coin.currency = details.getPriceCurrencyCode()
                break
            }
        }
        bindCoinCards()
    }

    private fun setupPlaceholder() {}

    /**
     * Each banner item pairs a string resource (the title) with a drawable (the image). Every
     * created page adds the status bar height to its title's top margin. Null items are left
     * unbound.
     */
    private fun setupBanner() {
        requireView().findViewById<Banner>(R.id.banner_vip)
            .setAdapter(object : BannerAdapter<Pair<Int, Int>> {
                override fun createView(context: Context): View {
                    var layout =
                        ItemVipBannerBinding.inflate(LayoutInflater.from(context)).apply {
                            (tvVipBannerTitle.layoutParams as RelativeLayout.LayoutParams).topMargin +=
                                StatusBarUtils.getStatusBarHeight(activity)
                        }.root
                    return layout
                }

                override fun bindItem(
                    context: Context,
                    item: Pair<Int, Int>?,
                    view: View?,
                ) {
                    if (item != null) {
                        view?.findViewById<TextView>(R.id.tv_vip_banner_title)?.let {
                            it.setText(item.first)
                        }
                        view?.findViewById<ImageView>(R.id.iv_vip_banner_img)?.let {
                            it.setImageResource(item.second)
                        }
                    }
                }
            })
        requireView().findViewById<Banner>(R.id.banner_vip)
            .setData(
                listOf(
                    Pair(R.string.free_chat, R.drawable.pic_free_chat),
                    Pair(R.string.more_popular, R.drawable.pic_more_popular),
                    Pair(R.string.unique_logo, R.drawable.pic_unique_logo),
                ),
            )
        requireView().findViewById<Banner>(R.id.banner_vip).start()
    }

    /**
     * A sort of 1, 2 or 3 maps to the matching card, and any other sort is skipped. If two coins
     * share a sort, the later one overwrites the card and its tag.
     */
    private fun bindCoinCards() {
        for (bean in coinBeans) {
            val card =
                when (bean.sort) {
                    1 -> view?.findViewById<View>(R.id.card_ll_1)
                    2 -> view?.findViewById<View>(R.id.card_ll_2)
                    3 -> view?.findViewById<View>(R.id.card_ll_3)
                    else -> continue
                }
            bindCoinCard(card, bean)
        }
    }

    /**
     * productType is always "VIP_SUB" here, so the billing query asks for "subs" prices. A null
     * product list dismisses the loading indicator but keeps the previous cards, and an error only
     * dismisses the loading indicator.
     */
    private fun loadProducts() {
        showLoading()
        productType = "VIP_SUB"
        productsCall = RequestClient.getApi(UserApi::class.java)
            .fetchPayCurrencies(productType, PrefStore.getCurrency())
        enqueue(
            productsCall,
            object : SimpleCallback<List<CoinBean>?> {
                override fun onSuccess(products: List<CoinBean>?) {
                    if (isContainerGone) {
                        return
                    }
                    dismissLoading()
                    products?.let {
                        coinBeans.clear()
                        coinBeans.addAll(it)
                        productIds.clear()
                        coinBeans.forEach {
                            productIds.add(it.productId)
                        }
                        bindCoinCards()

                        if (productType == "VIP_SUB") {
                            BillingManager.getInstance().querySkuDetails(
                                "subs",
                                productIds,
                                BillingListener(this@VipFragment),
                            )
                        } else {
                            BillingManager.getInstance().querySkuDetails(
                                "inapp",
                                productIds,
                                BillingListener(this@VipFragment),
                            )
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    if (isContainerGone) {
                        return
                    }
                    dismissLoading()
                }
            },
        )
    }

    /**
     * The call is not stored, so cancelRequests cannot cancel it. An unsuccessful response or null
     * body is routed to onFailure, which only logs. A successful body may still carry a null
     * result, leaving vipInfo null.
     */
    private fun loadSubscriptionInfo() {
        val payService = RequestClient.getApi(PayApi::class.java)
        payService.googleSubscription
            .enqueue(
                object : Callback<GenericResponse<PurchaseInfo>> {
                    override fun onFailure(
                        call: Call<GenericResponse<PurchaseInfo>>,
                        t: Throwable,
                    ) {
                        LogUtils.e(LOG_TAG, t.message)
                    }

                    override fun onResponse(
                        call: Call<GenericResponse<PurchaseInfo>>,
                        response: Response<GenericResponse<PurchaseInfo>>,
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            var info = response.body()
                            vipInfo = info!!.result
                        } else {
                            onFailure(call, Throwable("req server failed"))
                        }
                    }
                },
            )
    }

    /**
     * setCancelable(false) is applied after build, so the back key does not dismiss the dialog.
     * Both buttons record a click with their ca_btn value and dismiss it, and only OK continues to
     * the exit animation.
     */
    private fun showExitDialog() {
        val builder = BindingDialog.Builder(containerActivity)
        builder.setLayoutRes(R.layout.meet_dialog_vip_exit)
        builder.setWidthRatio(0.8f)
        builder.setGravity(Gravity.CENTER)
        builder.setDimAmount(0.6f)
        builder.setCancelOnTouchOutside(true)
        builder.setDismissListener(DialogInterface.OnDismissListener { })
        builder.setBindViewListener(BindViewCallback())
        builder.setIds(R.id.btn_cancel, R.id.btn_ok)
        builder.setOnViewClickListener(
            object : BindingDialog.OnViewClickListener {
                override fun onViewClick(
                    viewHolder: BindViewHolder,
                    view: View,
                    tDialog: BindingDialog,
                ) {
                    var params = HashMap<String, String>()
                    when (view.id) {
                        R.id.btn_cancel -> {
                            // 取消按钮
                            params.put("ca_btn", "ca_btn_cancel")
                            EventReport.trackClick("d_vip_exit", params)
                        }

                        R.id.btn_ok -> {
                            // 确定按钮
                            params.put("ca_btn", "ca_btn_ok")
                            EventReport.trackClick("d_vip_exit", params)
                            playDefaultAnim()
                        }
                    }
                    tDialog.dismiss()
                }
            },
        )
        val dialog: Dialog = builder.build()
        dialog.setCancelable(false)
        dialog.show()
        EventReport.trackShow("d_vip_exit")
    }

    /**
     * Binds nothing, since the exit layout needs no data.
     */
    private class BindViewCallback : BindingDialog.BindViewListener {
        override fun bindView(viewHolder: BindViewHolder) {}
    }

    companion object {
        val LOG_TAG: String = VipFragment::class.java.simpleName
    }
}
