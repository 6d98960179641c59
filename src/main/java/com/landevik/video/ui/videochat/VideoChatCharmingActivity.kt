/*
 * Runs a single video-call screen for both outgoing and incoming calls. onCreate reads the intent
 * into VideoChatSessionViewModel, adds a CallFragment for dialing or ringing and a hidden
 * VideoInteractFragment for the live call, and starts a 40-second no-answer timer. A caller sends
 * ChatApi.call and waits for acceptLive; a receiver answers through acceptCall and ChatApi.accept.
 * Both paths meet in switchToCallScreen, which swaps the fragments, starts the countdown and joins
 * the channel. Most failures end in a toast and finish(), and onDestroy releases the wake lock,
 * clears the CallMessageHandler flags and ends the call through the view model.
 */
package com.landevik.video.ui.videochat

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.landevik.video.MeetCharmingApp
import com.landevik.video.greendao.ConversationEntity
import com.landevik.video.greendao.UserInfoLoader
import com.landevik.video.im.CallMessageHandler
import com.landevik.video.im.image.BusRegistry
import com.landevik.video.im.message.CustomMessage
import com.landevik.video.membership.status.StatusManager
import com.landevik.video.network.ApiClient
import com.landevik.video.network.SimpleObserver
import com.landevik.video.network.api.ChatApi
import com.landevik.video.network.response.ChatStartResponse
import com.landevik.video.network.response.DurationResponse
import com.landevik.video.network.user.UserSession
import com.landevik.video.ui.my.PayTypeDialog
import com.landevik.video.ui.my.WalletDialog
import com.landevik.video.ui.widget.ResizeFrameLayout
import com.landevik.video.utils.ActivityTracker
import com.landevik.video.utils.CommonConfigUtil
import com.video.charming.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * video calling
 */
class VideoChatCharmingActivity : AppCompatActivity(), VideoChatFragment.VideoChatListener,
    VideoInteractFragment.InteractHost, CallFragment.CallActionListener {
    /**
     * call fragment
     */
    private var callFragment: CallFragment? = null

    /**
     * interact fragment
     */
    private var interactFragment: VideoInteractFragment? = null

    /**
     * wallet dialog
     */
    private var walletDialog: WalletDialog? = null

    /**
     * recharge dialog
     */
    private var rechargeDialog: RechargeDialog? = null

    /**
     * wl
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * coin dialog
     */
    private var coinDialog: CoinNotEnoughDialog? = null

    /**
     * timeout job
     */
    var timeoutJob: Job? = null
        /**
         * Only initActions assigns this job. switchToCallScreen, both pay dialogs and the
         * call-request error path cancel it, so the no-answer finish cannot fire once the call is
         * live, while the user is paying, or while the activity is already closing.
         */
        private set

    /**
     * Created in onCreate before initActions sends the call request. The LiveData observers
     * registered just before it only deliver once the activity is started, so every use finds it
     * initialized.
     */
    lateinit var reporter: VideoChatTracker
    /**
     * Stays 0 unless the call response or a positive accept-response duration sets it.
     * switchToCallScreen reads it only once, when it starts the countdown.
     */
    private var maxDuration: Long = 0
    /**
     * True only when the latest call response reports peerStatus "offline". The timeout path uses
     * it to give a non-baby caller the pageFrom "ca_vr_baby_offline".
     */
    private var peerOffline = false

    /**
     * Built once per activity and handed to the coin dialog through showNoBalanceDialog. Because
     * the listener reaches the activity only through a weak reference, a pay result that arrives
     * after the activity is collected still shows its toast but finishes nothing.
     */
    private val payCallback = PayCallbackListener(this)

    /**
     * viewmodel
     */
    val viewModel by lazy { ViewModelProvider(this).get(VideoChatSessionViewModel::class.java) }

    /**
     * Reads through to the view model on every access, so it reflects whatever parseIntent stored.
     */
    val callType
        get() = viewModel.callType

    /**
     * Coroutines in this scope run on the main thread. onDestroy cancels the scope, which also
     * drops the pending timeout and any delayed no-balance dialog.
     */
    private val scope = MainScope()

    /**
     * The request runs on the io scheduler and the result arrives on the main thread. The observer
     * holds the activity weakly, so a response that comes back after the user has left is ignored.
     */
    @SuppressLint("CheckResult")
    private fun callPeer(peerUserId: Long, exchangeId: String, scene: String) {
        val service = ApiClient.createService(ChatApi::class.java)
        service.call(peerUserId, exchangeId, scene).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(VideoCallObserver(this))
    }

    /**
     * Turns the call response into one outcome. For example, a success with chatId "abc",
     * exchangeable 1 and peerStatus "offline" stores the chatId, sets peerOffline, marks the view
     * model connected and enables exchange.
     */
    private class VideoCallObserver(activity: VideoChatCharmingActivity) :
        SimpleObserver<ChatStartResponse>() {
        private val activityRef = WeakReference(activity)

        private val activity: VideoChatCharmingActivity?
            get() = activityRef.get()

        override fun onSuccess(videoCallResBean: ChatStartResponse) {
            super.onSuccess(videoCallResBean)
            val activity = this.activity
            // A response for a gone or closing activity is dropped, so the code never touches
            // views or the view model of a finished screen.
            if (activity == null || activity.isFinishing) {
                return
            }
            // Reset first so that only this response decides the flag. A result-less success
            // leaves it false.
            activity.peerOffline = false
            if (videoCallResBean.isSuccess()) {
                var exchange = false
                var chatId: String? = null
                var maxDuration: Long = 0
                if (videoCallResBean.result != null) {
                    // Only the exact value 1 turns on exchange. Any other value, or a null result,
                    // leaves it off.
                    exchange = videoCallResBean.result.exchangeable == 1
                    chatId = videoCallResBean.result.chatId
                    activity.peerOffline =
                        TextUtils.equals(videoCallResBean.result.peerStatus, "offline")
                    maxDuration = videoCallResBean.result.maxDuration
                }
                // A success with no chatId cannot join a channel, so it is handled like a failed
                // call.
                if (!TextUtils.isEmpty(chatId)) {
                    activity.viewModel.chatId = chatId!!
                    activity.reporter.trackCallSuccess(activity.peerOffline)
                    // The server's maxDuration is kept and later seeds the in-call
                    // countdown. It stays 0 when result is null.
                    activity.maxDuration = maxDuration
                    activity.viewModel.connected = true
                    if (exchange) {
                        activity.enableExchange()
                    }
                } else {
                    activity.finish()
                    Toast.makeText(
                        activity,
                        com.video.charming.R.string.call_fail_expt, Toast.LENGTH_SHORT
                    ).show()
                }
            } else if (videoCallResBean.isPeerOffline()) {
                activity.finish()
                activity.reporter.trackVideoChatEvent("ca_baby_offline")
                Toast.makeText(
                    activity, com.video.charming.R.string.call_fail_peer_offline, Toast.LENGTH_SHORT
                ).show()
            } else if (videoCallResBean.isPeerRefused()) {
                activity.finish()
                activity.reporter.trackVideoChatEvent("ca_baby_busy")
                Toast.makeText(
                    activity, com.video.charming.R.string.call_fail_peer_busy, Toast.LENGTH_SHORT
                ).show()
            } else if (videoCallResBean.isLimitReached() && !UserSession.isBabyUser()) {
                // Here the activity stays open. After 2000 ms the coin dialog appears, and showing
                // it cancels the no-answer timer. If the activity is destroyed first, cancelling
                // the scope drops the dialog.
                activity.scope.launch {
                    delay(2000)
                    activity.showNoBalanceDialog()
                }
            } else if (videoCallResBean.isPeerBusy()) {
                activity.finish()
                activity.reporter.trackCallLimit()
                // Called after finish(), so the limit tip is shown on whatever activity is on top
                // once this one is destroyed.
                tryShowCallLimitDialog(activity)
            } else {
                activity.finish()
                Toast.makeText(
                    activity, com.video.charming.R.string.call_fail_expt, Toast.LENGTH_SHORT
                ).show()
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // The application context lets the toast show even when the activity is already gone.
            Toast.makeText(
                MeetCharmingApp.getContext(),
                com.video.charming.R.string.call_fail_expt,
                Toast.LENGTH_SHORT
            ).show()
            val activity = this.activity
            if (activity != null && !activity.isFinishing) {
                // Cancelling the timer keeps it from sending its timeout message and finishing a
                // second time.
                activity.timeoutJob?.cancel()
                activity.finish()
            }
        }
    }

    /**
     * Given to sendMessage in the timeout path. Every callback is empty, so the result of that
     * send has no effect on this screen.
     */
    private class SendMessageCallback : IRongCallback.ISendMessageCallback {
        override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
        }

        override fun onSuccess(message: Message) {
        }

        override fun onAttached(message: Message) {
        }
    }

    /**
     * Both outcomes mark pageSource "balance_no_enouth" and close the call screen. The only
     * difference is the toast they show.
     */
    private class PayCallbackListener(activity: VideoChatCharmingActivity) : PayTypeDialog.PayCallback {
        private val activityRef = WeakReference(activity)

        private val activity: VideoChatCharmingActivity?
            get() = activityRef.get()

        override fun onSuccess() {
            Toast.makeText(MeetCharmingApp.getContext(), com.video.charming.R.string.meet_pay_success, Toast.LENGTH_SHORT).show()
            val activity = this.activity
            if (activity != null) {
                activity.viewModel.pageSource = "balance_no_enouth"
                activity.finish()
            }
        }

        override fun onFailed(code: Int) {
            Toast.makeText(MeetCharmingApp.getContext(), com.video.charming.R.string.meet_pay_failed, Toast.LENGTH_SHORT).show()
            val activity = this.activity
            if (activity != null) {
                activity.viewModel.pageSource = "balance_no_enouth"
                activity.finish()
            }
        }
    }

    /**
     * While the keyboard is up, the interact fragment shows its input and the video fragment hides
     * its video. Each lookup is by tag or id, and a missing fragment is skipped.
     */
    private fun setSoftInputVisible(visible: Boolean) {
        val fm = supportFragmentManager
        (fm.findFragmentByTag("interact") as VideoInteractFragment?)?.setInputVisible(visible)
        (fm.findFragmentById(R.id.fgmt_videochat) as VideoChatFragment?)?.setVideoHidden(visible)
    }

    private fun observeLiveData() {
        // Cancel, refuse, reject, remote cancel and hangup events each end the screen through
        // finish(), which also stops the alerts.
        viewModel.cancelResultLive.observe(this) { finish() }
        viewModel.refuseResultLive.observe(this) { finish() }
        // Caller side: the peer accepted. The join report is sent before the screen switches to
        // the live call.
        viewModel.acceptLive.observe(this) {
            reporter.trackSessionEvent("ca_recv_acpt_msg")
            joinCall()
            switchToCallScreen()
        }
        viewModel.rejectLive.observe(this) { finish() }
        viewModel.remoteCancelLive.observe(this) {
            reporter.trackSessionEvent("ca_beingcall_cancel")
            finish()
        }
        viewModel.hangupLive.observe(this) { finish() }
        // A chat update is handled like the user pressing answer: it runs the same accept request.
        viewModel.chatUpdateLive.observe(this) { acceptCall() }
    }

    private fun initActions() {
        CommonConfigUtil.refreshCommonConfig()
        // The timer runs 40000 ms, which is 40 seconds. If nothing cancels it first, it notifies
        // the peer, reports a timeout and closes the screen.
        timeoutJob = scope.launch {
            delay(40000L)
            val customMessage = CustomMessage(
                "VIDEO_CHAT", "3001", ""
            )
            val message = Message.obtain(
                viewModel.peerUserId.toString(),
                Conversation.ConversationType.PRIVATE,
                customMessage
            )
            // Sends a CustomMessage with these fields to the peer's private conversation before
            // the toast and finish.
            RongIMClient.getInstance().sendMessage(message, null, null, SendMessageCallback())
            Toast.makeText(this@VideoChatCharmingActivity, com.video.charming.R.string.no_one_answers, Toast.LENGTH_SHORT).show()
            // The caller records a timeout page source, and a non-baby caller whose peer was
            // offline gets a more specific one. The receiver only logs a button-style timeout
            // event.
            if (viewModel.isInitiator) {
                viewModel.pageFrom = "ca_vr_timeout"
                if (!UserSession.isBabyUser() && peerOffline) {
                    viewModel.pageFrom = "ca_vr_baby_offline"
                }
                reporter.trackSessionEvent("ca_act_call_timeout")
            } else {
                reporter.trackCallButton("ca_becall_tmout")
            }
            viewModel.pageSource = "timeout"
            finish()
        }
        // Only the caller sends a call request here. The receiver waits for onAnswer or a chat
        // update.
        if (viewModel.isInitiator) {
            callPeer(viewModel.peerUserId, "", viewModel.from)
            // The fragment transaction from setupFragments is committed asynchronously. Posting to
            // the container delays these calls until after that commit has run on the main thread.
            findViewById<ResizeFrameLayout>(R.id.rsflayout_container).post { callFragment?.showDialingLayout() }
        } else {
            findViewById<ResizeFrameLayout>(R.id.rsflayout_container).post { callFragment?.showIncomingLayout() }
        }
        // Posted after the layout call, so it runs after it in the same queue order.
        findViewById<ResizeFrameLayout>(R.id.rsflayout_container).post { callFragment?.bindPeerDetails() }
    }

    /**
     * Both fragments get the same arguments bundle, with the peer stored under "k_peerbean". The
     * interact fragment starts hidden until switchToCallScreen shows it and hides the call page.
     */
    private fun setupFragments() {
        findViewById<ResizeFrameLayout>(R.id.rsflayout_container).setOnSoftInputListener(object : ResizeFrameLayout.SoftInputListener {
            override fun onSoftInputShown() {
                setSoftInputVisible(true)
            }

            override fun onSoftInputHidden() {
                setSoftInputVisible(false)
            }
        })
        val fm = supportFragmentManager
        val args = Bundle()
        args.putParcelable("k_peerbean", viewModel.peerUser)
        val newCallFragment = CallFragment()
        callFragment = newCallFragment.apply { arguments = args }
        val newInteractFragment = VideoInteractFragment()
        interactFragment = newInteractFragment.apply { arguments = args }
        fm.beginTransaction().apply {
            add(R.id.rsflayout_container, newInteractFragment, "interact")
            add(R.id.rsflayout_container, newCallFragment, "call_page")
            hide(newInteractFragment)
            commit()
        }
    }

    /**
     * Keeps the screen on, shows the call over the keyguard and marks the window secure. On API 28
     * and later the lock-screen behaviour comes from setShowWhenLocked, and on earlier versions
     * from the window flag. A full wake lock that causes wakeup turns the screen on, and onDestroy
     * releases it.
     */
    @Suppress("DEPRECATION")
    private fun acquireWakeLock() {
        val window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "$packageName:wakelock"
        )
        // The timeout is 86400000 ms, which is 24 hours, so the lock drops by itself if it is not
        // released.
        wakeLock?.acquire(86400000L)
    }

    /**
     * Reached from acceptLive on the caller side and from a successful accept on the receiver
     * side. It uses commitAllowingStateLoss because it is triggered by asynchronous results that
     * can arrive after the state is saved. Both fragments exist because setupFragments ran in
     * onCreate.
     */
    private fun switchToCallScreen() {
        timeoutJob?.cancel()
        val fm = supportFragmentManager
        callFragment?.stopTimeout()
        fm.beginTransaction().apply {
            show(interactFragment!!)
            hide(callFragment!!)
            commitAllowingStateLoss()
        }
        // Starts the countdown with maxDuration. For example, a call response of 600 that is
        // followed by an accept duration of 0 still starts at 600.
        interactFragment?.startCountdown(maxDuration)
        interactFragment?.fetchBalance(true)
        // If the video fragment is missing, no channel is joined and the calling flag stays unset.
        // The event is still reported.
        val fragment = fm.findFragmentById(R.id.fgmt_videochat) as VideoChatFragment?
        if (fragment != null) {
            fragment.joinChannel(viewModel.chatId)
            CallMessageHandler.setCalling(true)
        }
        reporter.trackVideoing()
    }

    private fun joinCall() {
        val chatApi = ApiClient.createService(ChatApi::class.java)
        // A plain SimpleObserver takes the result, so the outcome of the join report does not
        // change the flow.
        chatApi.join(viewModel.chatId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(SimpleObserver())
    }

    private fun acceptCall() {
        // Disabled while the request is in flight so repeated taps cannot send more accepts. Each
        // result re-enables it.
        callFragment?.setAnswerClickable(false)
        val videoCallApi = ApiClient.createService(ChatApi::class.java)
        videoCallApi.accept(viewModel.chatId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : SimpleObserver<DurationResponse>() {
                override fun onSuccess(commonResponse: DurationResponse) {
                    callFragment?.setAnswerClickable(true)
                    // A success that arrives while the activity is finishing also takes this
                    // branch. It ends in the toast and finish() unless it reports a limit, and the
                    // dialog is only shown while the activity is not finishing.
                    if (!commonResponse.isSuccess() || isFinishing) {
                        if (commonResponse.isLimitReached() && !isFinishing) {
                            showNoBalanceDialog()
                        } else {
                            Toast.makeText(
                                MeetCharmingApp.getContext(),
                                com.video.charming.R.string.call_accept_expt,
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        }
                    } else {
                        val duration = commonResponse.result
                        if (duration != null) {
                            val max = duration.maxDuration
                            // Only a positive server duration replaces maxDuration. Otherwise the
                            // value from the call response is kept.
                            if (max > 0) {
                                maxDuration = max
                            }
                        }
                        switchToCallScreen()
                        // Rushing was turned on in enableExchange. Once the call is accepted it is
                        // turned off again.
                        if (viewModel.exchangeEnabled) {
                            CallMessageHandler.setRushing(false)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    callFragment?.setAnswerClickable(true)
                    Toast.makeText(
                        MeetCharmingApp.getContext(),
                        com.video.charming.R.string.call_accept_expt,
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            })
    }

    private fun enableExchange() {
        // Sets the view model flag and the global rushing state together. onDestroy or a
        // successful accept clears the rushing state.
        viewModel.exchangeEnabled = true
        CallMessageHandler.setRushing(true)
        reporter.trackCallExchange()
    }

    /**
     * Finishes the call and turns off evaluation, then hands the peer avatar to
     * RechargeGuideDialog, which is tied to this activity's destruction.
     */
    override fun onNoBalance() {
        viewModel.pageSource = "balance_no_enouth"
        if (!isFinishing) {
            finish()
        }
        viewModel.evaluateEnabled = false
        val peerUser = viewModel.peerUser
        RechargeGuideDialog.showWhenDestroyed(this, peerUser?.avatarUrl)
    }

    override fun onRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
        // Uses elapsedRealtime, which counts from boot and ignores wall-clock changes. Each decode
        // callback overwrites the value.
        viewModel.startTime = SystemClock.elapsedRealtime()
    }

    override fun onRemoteUserOffline(uid: Int, reason: Int) {
        // The toast uses the application context because finish() has already started tearing the
        // activity down.
        finish()
        Toast.makeText(
            MeetCharmingApp.getContext(),
            com.video.charming.R.string.peer_leave_channel,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Nothing happens here. The calling flag is set in switchToCallScreen once joinChannel has
     * been requested.
     */
    override fun onChannelJoined(channel: String, uid: Int, elapsed: Int) {
    }

    /**
     * The answer button acts by call type. CALLING_GUIDE turns into an outgoing call with the
     * dialing layout, BEINGCALL_SEDUCE goes straight to the no-balance dialog without a server
     * call, and every other type accepts the incoming call.
     */
    override fun onAnswer() {
        callFragment?.stopAlerts()
        if (viewModel.callType == CallType.CALLING_GUIDE) {
            callFragment?.showDialingLayout()
            callPeer(viewModel.peerUserId, "", viewModel.from)
        } else if (viewModel.callType == CallType.BEINGCALL_SEDUCE) {
            showNoBalanceDialog()
        } else {
            acceptCall()
            reporter.trackCallButton("ca_acptcall")
        }
    }

    override fun onHangup() {
        viewModel.pageSource = "common"
        callFragment?.stopAlerts()
        // The caller finishes at once. The receiver only sends a refusal and stays open.
        if (viewModel.isInitiator) {
            viewModel.pageFrom = "ca_vr_self_cancel"
            finish()
            reporter.trackSessionEvent("ca_act_user_cancel_call")
        } else {
            reporter.trackCallButton("ca_rjtcall")
            // The activity closes when refuseResultLive emits, because observeLiveData routes that
            // event to finish().
            viewModel.refuseCall()
        }
    }

    override fun onClose() {
        viewModel.pageSource = "common"
        // Avoids calling finish() again when another path has already closed the screen.
        if (isFinishing) {
            return
        }
        finish()
    }

    override fun showWalletDialog(paycallback: PayTypeDialog.PayCallback) {
        if (!isFinishing) {
            // A baby user passes their own id to the wallet dialog, and any other user passes the
            // peer's id.
            val userId =
                if (UserSession.isBabyUser()) UserSession.userId else viewModel.peerUserId.toString()
            walletDialog = WalletDialog.newInstance(viewModel.from, userId, paycallback)
            walletDialog?.show(supportFragmentManager, "wallet_dialog")
        }
    }

    override fun showRechargeDialog(paycallback: PayTypeDialog.PayCallback) {
        if (isDestroyed || isFinishing) {
            return
        }
        // Only one recharge dialog can show at a time, and a second request while it is open is
        // ignored.
        if (rechargeDialog != null && rechargeDialog!!.isShowing) {
            return
        }
        rechargeDialog = RechargeDialog(
            this, paycallback, viewModel.from, viewModel.peerUserId.toString()
        )
        rechargeDialog!!.show()
        // Stops the 40-second timeout so the screen is not closed while the user is paying.
        timeoutJob?.cancel()
    }

    fun showCoinNotEnoughDialog(callback: PayTypeDialog.PayCallback?) {
        if (isDestroyed || isFinishing) return
        // Same single-instance rule as the recharge dialog. This one also passes the view model's
        // preFrom and accepts a null callback.
        if (coinDialog != null && coinDialog!!.isShowing) {
            return
        }
        coinDialog = CoinNotEnoughDialog(
            this, callback, viewModel.from, viewModel.peerUserId.toString(), viewModel.preFrom
        )
        coinDialog!!.show()
        timeoutJob?.cancel()
    }

    /**
     * Back is ignored, so the screen closes only through hangup, close, the timeout or server and
     * bus events.
     */
    override fun onBackPressed() {}

    /**
     * The order matters. The wake lock turns the screen on first, and parseIntent fills the view
     * model before anything reads it. The reporter needs the view model, setContentView must
     * precede setupFragments, which needs the container, and initActions runs last because it
     * posts to the container and uses the fragments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        acquireWakeLock()
        viewModel.parseIntent(intent)
        observeLiveData()
        reporter = VideoChatTracker(viewModel)
        if (!viewModel.isInitiator) {
            reporter.trackCallShow()
        }
        BusRegistry.register(this)
        viewModel.registerMsgCallback()
        setContentView(R.layout.activity_video_chat)
        setupFragments()
        initActions()
    }

    override fun finish() {
        // Every exit path goes through finish(), so the ringing alerts always stop when the screen
        // closes.
        callFragment?.stopAlerts()
        super.finish()
        setResult(RESULT_OK)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusRegistry.unregister(this)
        // Cancelling the scope also cancels the timeout job and the delayed no-balance dialog.
        scope.cancel()
        CallMessageHandler.setCalling(false)
        CallMessageHandler.setRushing(false)
        wakeLock?.release()
        // The evaluation dialog is offered only when autoConnect is set and the call lasted more
        // than zero seconds.
        if (viewModel.autoConnect && viewModel.elapsedSeconds > 0) {
            EvaluateDialog.showWhenReady(this, viewModel.chatId)
        }
        viewModel.cancelOrEndCall()
        viewModel.refreshBalanceAfterCall()
    }

    /**
     * Finishes on bus events 6 and 7.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(code: Int?) {
        // A null code, or any other value, is ignored.
        if (code == 6 || code == 7) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so a call that is backgrounded and later resumed reports both events
        // again.
        reporter.trackVideoFailed(viewModel.pageFrom)
        reporter.trackDuration()
    }

    fun showNoBalanceDialog() {
        val status = StatusManager.get().currentStatus
        val cachedForNonVip = !UserSession.isVip() && status != null && status.fromCache
        // The toast comes first, then the coin dialog with the shared payCallback, which finishes
        // the screen on either pay result.
        Toast.makeText(this, com.video.charming.R.string.call_fail_no_coin, Toast.LENGTH_SHORT).show()
        showCoinNotEnoughDialog(payCallback)
    }

    companion object {
        /**
         * launch an outgoing call
         *
         * @param context context
         * @param from    from
         * @param toUser  toUser
         */
        fun launch(
            context: Context,
            from: String?,
            toUser: PeerInfo?
        ) {
            // Leaves preFrom empty and records whether the app was in the foreground at launch
            // time.
            startOutgoing(
                context,
                from,
                toUser,
                ActivityTracker.isAppForeground(),
                ""
            )
        }

        /**
         * launch an outgoing call
         *
         * @param context    context
         * @param from       from
         * @param toUser     toUser
         * @param preCtaFrom preLaunch From
         */
        fun launch(
            context: Context,
            from: String?,
            toUser: PeerInfo?,
            preCtaFrom: String?
        ) {
            // The same as the overload above, but it passes the caller's preCtaFrom through as
            // preFrom.
            startOutgoing(
                context,
                from,
                toUser,
                ActivityTracker.isAppForeground(),
                preCtaFrom
            )
        }

        /**
         * launch an incoming call
         */
        @JvmStatic
        @SuppressLint("WrongConstant")
        fun launchIncoming(
            context: Context,
            chatId: String?,
            peerUser: PeerInfo,
            isForeground: Boolean,
            callType: CallType?,
            from: String?
        ) {
            // An incoming call is dropped only when both hold: the app is in the background and
            // the user is outside the order window. A foreground app always shows the call.
            if (!UserSession.isInOrderWindow() && !ActivityTracker.isAppForeground()) {
                VideoChatTracker.reportCallNoShow(chatId, peerUser.userId, "ca_quiettime")
                return
            }
            // Posts bus code 6 first, which makes any registered instance of this activity finish
            // through onEvent before the new one starts.
            BusRegistry.post(6)
            val intent = Intent(context, VideoChatCharmingActivity::class.java)
            intent.putExtra("k_initator", false)
            intent.putExtra("key_from", from)
            intent.putExtra("key_chatid", chatId)
            intent.putExtra("key_peeruser", peerUser)
            intent.putExtra("isforground", isForeground)
            intent.putExtra("k_vct_type", callType)
            intent.setPackage(context.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // A non-activity context has no task to join, so the intent must start a new one.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching pending intent and
            // replaces its extras with these ones.
            val pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // If the pending intent was cancelled, the activity is started directly from the
            // context instead.
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                Log.e("VideoChatActivity", e.toString())
                e.printStackTrace()
                context.startActivity(intent)
            }
        }

        /**
         * start outgoing
         */
        fun startOutgoing(
            context: Context,
            from: String?,
            peerUser: PeerInfo?,
            isForeground: Boolean,
            preFrom: String?
        ) {
            // Marked as the initiator, so onCreate's initActions places the call request at once.
            val intent = Intent(context, VideoChatCharmingActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("k_initator", true)
            intent.putExtra("key_peeruser", peerUser)
            intent.putExtra("isforground", isForeground)
            intent.putExtra("key_from", from)
            intent.putExtra("pre_from", preFrom)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

        /**
         * Shows the call limit tip on the top activity once [activity] is destroyed.
         */
        fun tryShowCallLimitDialog(activity: FragmentActivity) {
            // The shared observer waits for this activity's ON_DESTROY and then shows the tip on
            // whatever activity is on top.
            activity.lifecycle.addObserver(CallLimitLifecycleObserver)
        }

        private object CallLimitLifecycleObserver : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    val topActivity = ActivityTracker.getTopActivity()
                    if (topActivity != null && !topActivity.isFinishing) {
                        // The tip cannot be dismissed by back or an outside tap. Only the OK
                        // button, which dismisses it, or the pause observer below closes it.
                        val dialog = AlertDialog.Builder(topActivity).apply {
                            setCancelable(false)
                            setMessage(com.video.charming.R.string.call_limit_tip)
                            setPositiveButton(com.video.charming.R.string.common_ok, CallLimitDismissListener)
                        }.create()
                        dialog.show()
                        if (topActivity is ComponentActivity) {
                            topActivity.lifecycle.addObserver(CallLimitPauseObserver(dialog))
                        }
                    }
                }
            }
        }

        private class CallLimitPauseObserver(private val dialog: AlertDialog) : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Dismisses the tip once its host activity pauses, so it does not outlive that
                // screen.
                if (event == Lifecycle.Event.ON_PAUSE) {
                    dialog.dismiss()
                }
            }
        }

        private object CallLimitDismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        fun launchFromApp(
            peerUser: PeerInfo,
            from: String?
        ) {
            // The application context is not an Activity, so startOutgoing adds
            // FLAG_ACTIVITY_NEW_TASK.
            launch(MeetCharmingApp.getContext(), from, peerUser)
        }

        /**
         * Loads the peer by user id, then starts the call.
         */
        fun loadUserAndLaunch(
            userId: String,
            tag: String?,
            recallMsgGuide: Boolean,
            showRecall: Boolean,
            callType: CallType?
        ) {
            // Loads the peer's conversation entity by id, then decides in the callback whether to
            // call at all and in which direction.
            UserInfoLoader.load(userId, true,
                CallUserLoadCallback(userId, callType, showRecall, tag, recallMsgGuide))
        }

        private class CallUserLoadCallback(
            private val userId: String,
            private val callType: CallType?,
            private val showRecall: Boolean,
            private val tag: String?,
            private val showRecallMsgGuide: Boolean
        ) : UserInfoLoader.LoadCallback {
            override fun onFailure() {
                // A load failure only shows a toast when showRecall is set. Otherwise it is
                // silent.
                if (showRecall) {
                    Toast.makeText(
                        MeetCharmingApp.getContext(),
                        com.video.charming.R.string.request_fail_str,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onSuccess(bean: ConversationEntity) {
                // userId must parse as a Long, because toLong throws for anything else.
                val intUserId = userId.toLong()
                val nickName = bean.nickName
                val avatar = bean.avatar
                val peerInfo =
                    PeerInfo(intUserId, nickName, avatar, 1, "", -1, true)
                // When CallMessageHandler rejects the call type, nothing is launched.
                if (!CallMessageHandler.checkActivityForCall(callType)) {
                    return
                }
                // With the guide flag the peer gets an outgoing call. Otherwise the call is
                // presented as incoming, with no chatId and a background foreground flag.
                if (showRecallMsgGuide) {
                    launch(MeetCharmingApp.getContext(), tag, peerInfo)
                } else {
                    launchIncoming(MeetCharmingApp.getContext(), null, peerInfo, false, callType, tag)
                }
            }
        }
    }
}
