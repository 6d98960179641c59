/*
 * Runs a one-to-one chat screen with a single peer, identified by the BaseMessage passed in the
 * launch intent. On creation it reads the intent extras, builds the list, input and panel views,
 * loads the peer's profile and the first page of history, then wires listeners. History comes from
 * RongIMClient when a cloud token exists, and from RongImHelper's local store otherwise. Sent
 * messages, bus-delivered incoming messages and delayed canned replies are all appended to the
 * same ChatMessageAdapter list, which is kept oldest-first. Row taps in that list open profiles,
 * image and video previews, voice playback, video calls or a resend.
 */
package com.landevik.video.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.landevik.video.analytics.getUserTypeCode
import com.landevik.video.analytics.trackClick
import com.landevik.video.analytics.trackShowWithParams
import com.landevik.video.greendao.ConversationEntity
import com.landevik.video.greendao.UserInfoLoader
import com.landevik.video.im.adapter.ChatMessageAdapter
import com.landevik.video.im.image.BusRegistry
import com.landevik.video.im.manager.MessageDispatchHelper
import com.landevik.video.im.manager.NotifyMgr
import com.landevik.video.im.message.BaseCustomMessage
import com.landevik.video.im.message.CustomMessage
import com.landevik.video.im.message.IMVideoMessage
import com.landevik.video.im.message.IMVoiceMessage
import com.landevik.video.im.message.BaseMessage
import com.landevik.video.im.widget.AudioPlayer
import com.landevik.video.im.widget.ChatUiWidget
import com.landevik.video.network.response.UserSummary
import com.landevik.video.network.user.UserSession
import com.landevik.video.ui.BaseActivity
import com.landevik.video.ui.MainCharmingActivity
import com.landevik.video.ui.MyPageLauncher
import com.landevik.video.ui.PlayCharmingActivity
import com.landevik.video.ui.VideoChatLauncher
import com.landevik.video.ui.baby.BabyInfoCharmingActivity
import com.landevik.video.ui.baby.ImagePreviewCharmingActivity
import com.landevik.video.ui.gift.GiftBoxData
import com.landevik.video.ui.login.LoginCharmingActivity
import com.landevik.video.ui.videochat.PeerInfo
import com.landevik.video.utils.JsonUtils
import com.landevik.video.utils.webcontext.ThreadUtils
import com.video.charming.R

import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import io.rong.message.VoiceMessage

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as its own refresh, click, touch and layout-change listener, so each handler branches on
 * the view id or the event values.
 */
class ConversationCharmingActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Parcelable read from the launch intent. Most methods dereference it with !!, so they depend
     * on openConversationWithPrePage having refused a null conversation.
     */
    private var conversationInfo: BaseMessage? = null
    private lateinit var uiHelper: ChatUiWidget
    private lateinit var adapter: ChatMessageAdapter
    /**
     * Starts at -1 in initIntentData. loadHistory then sets it to the oldest shown message's id,
     * floored at 0, and uses it as the paging anchor.
     */
    private var lastMessageId = 0
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Non-null only while a voice message is playing, so the next tap on a voice row stops
     * playback instead of starting another clip.
     */
    private var playingAudioIcon: ImageView? = null
    private var fromPage: String? = null
    private var fromPrePage: String? = null
    /**
     * Ensures the local history is merged into the list at most once per screen, whichever history
     * path gets there first.
     */
    private var localLoaded = false
    private var isCharm: Boolean = false
    /**
     * Filled asynchronously by UserInfoLoader. Until it arrives, startVideoCall falls back to
     * empty name, avatar and country.
     */
    private var conversationEntity: ConversationEntity? = null

    /**
     * initIntentData must run before initViews and loadConversationInfo, because both read
     * conversationInfo. initListeners needs the adapter that initViews creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initIntentData()
        setContentView(R.layout.activity_conversation)
        initViews()
        loadConversationInfo()
        initListeners()
    }

    /**
     * Unregisters from the bus so onEvent stops receiving messages, and resets the shared
     * AudioPlayer so a clip does not keep playing after the screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        BusRegistry.unregister(this)
        AudioPlayer.reset()
    }

    /**
     * Appends the local history only when the remote page was short, meaning fewer than 40
     * messages, and only the first time. A full page means more remote history may follow, so
     * local messages are held back.
     */
    private fun fillLocalMessages(list: MutableList<Message>) {
        if (localLoaded || list.size >= 40) return
        localLoaded = true
        
        val localMessages = RongImHelper.getMessageHistory(conversationInfo!!.targetId)
        // Local history is reversed here. The caller then reverses the whole list again, so the
        // local part's final order depends on the order RongImHelper returns.
        Collections.reverse(localMessages)
        list.addAll(localMessages)
    }

    /**
     * When scrollToTop is true, an older page is prepended for pull-to-refresh. When false, it is
     * the initial load, which appends and jumps to the newest message.
     */
    private fun loadHistory(scrollToTop: Boolean) {
        // Uses the first, oldest, item as the anchor. For example, a first message with id 57
        // fetches up to 40 messages older than 57, while a negative id becomes 0.
        if (adapter.data.size > 0 && adapter.data[0] != null) {
            val firstMessage = adapter.data[0]
            lastMessageId = firstMessage.messageId
            if (lastMessageId < 0) lastMessageId = 0
        }

        // Without a cloud token, only local history is available and the spinner stops
        // immediately. A later pull adds nothing once local data has been loaded.
        if (!UserSession.hasRongCloudTk()) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_chat).isRefreshing = false
            if (!scrollToTop || !localLoaded) {
                localLoaded = true
                val messages = RongImHelper.getMessageHistory(conversationInfo!!.targetId)
                adapter.addData(messages)
            }
            return
        }

        RongIMClient.getInstance().getHistoryMessages(
            conversationInfo!!.conversationType,
            conversationInfo!!.targetId,
            lastMessageId,
            40,
            object : RongIMClient.ResultCallback<MutableList<Message>>() {
                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_chat).isRefreshing = false
                }

                override fun onSuccess(messages: MutableList<Message>?) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_chat).isRefreshing = false
                    val messageList = messages ?: ArrayList()
                    fillLocalMessages(messageList)

                    // Stops here on an empty result, including a null from the SDK. The spinner
                    // has already been cleared above.
                    if (messageList.size <= 0) return

                    // The list is reversed so it can be inserted oldest-first, matching the
                    // adapter's order.
                    Collections.reverse(messageList)
                    if (scrollToTop) {
                        adapter.addData(0, messageList)
                    } else {
                        adapter.addData(messageList)
                        // Scrolls to the last of the newly added items. On the initial load, that
                        // is the newest message.
                        layoutManager.scrollToPosition(messageList.size - 1)
                    }
                }
            }
        )
    }

    // No-op
    private fun trackEvent(eventId: String) {
    }

    // Schedules a delayed canned incoming reply when the preceding message qualifies.
    private fun scheduleAutoReply(message: Message?) {
        if (message == null) return

        val messages = adapter.data
        var index = messages.indexOf(message)
        // An index of 0, or -1 when the message is absent, means there is no preceding message to
        // inspect, so no reply is scheduled.
        if (index <= 0) return

        val previousMessage = messages[index - 1]
        if (!MessageDispatchHelper.isSeduceMessage(previousMessage)) return

        val replies = resources.getStringArray(R.array.txt_callme)
        val random = Random()
        val messageIndex = random.nextInt(replies.size)
        val randomDelay = random.nextInt(50)
        // nextInt(50) yields 0 to 49, so the delay ranges from 10 to 59 seconds. For example, a
        // value of 7 gives 17 s, which becomes 17000 ms below.
        val delayTime = randomDelay + 10

        val messageContent = replies[messageIndex]
        val incomingMessage = Message.obtain(
            previousMessage.targetId,
            previousMessage.conversationType,
            TextMessage(messageContent)
        )
        // Takes the sender and target from the preceding message, so the inserted message is
        // attributed to that message's sender, and marks it as received.
        incomingMessage.senderUserId = previousMessage.senderUserId
        incomingMessage.messageDirection = Message.MessageDirection.RECEIVE

        // The task holds the activity only weakly, so the delayed post does not keep a finished
        // screen alive.
        val task = MessageInsertTask(this, incomingMessage)
        ThreadUtils.postMainDelayed(task, delayTime * 1000)
    }

    /**
     * Builds the shared analytics parameters used for the screen-show event and for the video and
     * VIP button clicks. It needs conversationInfo to be set already.
     */
    private fun buildEventParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["ca_k_from"] = fromPage ?: ""
        // An empty or missing previous page is sent as the literal text "null", not omitted.
        params["ca_pre_from"] = if (TextUtils.isEmpty(fromPrePage)) "null" else fromPrePage!!
        params["ca_baby_id"] = conversationInfo!!.targetId
        params["user_type"] = getUserTypeCode()
        return params
    }

    /**
     * GiftBoxData is reset so that no gift state carries over between conversations. Registering
     * on the bus here means onEvent can fire before the views exist, and it would then touch an
     * adapter that is not yet initialised.
     */
    private fun initIntentData() {
        GiftBoxData.reset()
        lastMessageId = -1
        conversationInfo = intent.getParcelableExtra("ConversationActivity")
        fromPage = intent.getStringExtra("from_page")
        fromPrePage = intent.getStringExtra("from_pre_page")
        isCharm = intent.getBooleanExtra("isCharm", false)
        BusRegistry.register(this)
        trackShowWithParams("imchat_p", buildEventParams())
    }

    private fun initListeners() {
        try {
            // targetId must parse as an Int to serve as the notification id. A non-numeric id
            // throws and is caught, and the rest of the setup still runs.
            NotifyMgr.cancelNotification(conversationInfo!!.targetId.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Opening the screen counts as reading the conversation, both locally and, when a token
        // exists, on the server.
        clearUnreadStatus(conversationInfo)
        findViewById<RecyclerView>(R.id.rv_chat_list).addOnLayoutChangeListener(this)
        findViewById<RecyclerView>(R.id.rv_chat_list).setOnTouchListener(this)
        findViewById<ImageView>(R.id.conversation_send).setOnClickListener(this)
        findViewById<View>(R.id.reply_and_ask_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.conversation_video).setOnClickListener(this)
        findViewById<ImageView>(R.id.common_toolbar_back).setOnClickListener(this)

        // Handles taps on views inside rows. Each branch casts the row item to Message, which the
        // adapter's data must hold.
        adapter.setOnItemChildClickListener(object : com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View?, position: Int) {
                when (view!!.getId()) {
                    R.id.chat_item_header -> {
                        val message = adapter.data[position] as Message
                        val userInfo = UserSummary()
                        userInfo.userId = message.targetId
                        BabyInfoCharmingActivity.startWithCharmFlag(this@ConversationCharmingActivity, userInfo, "imchat_p", 
                            isCharm)
                    }
                    R.id.chat_item_content_image -> {
                        var imageUrl = ""
                        val message = adapter.data[position] as Message
                        val content = message.content
                        // Custom messages carry the image URL directly in mBody, while SDK image
                        // messages use mediaUrl.
                        if (content is BaseCustomMessage) {
                            imageUrl = content.mBody
                        } else if (content is ImageMessage) {
                            imageUrl = content.mediaUrl.toString()
                        }
                        val urls = ArrayList<String>()
                        urls.add(imageUrl)
                        ImagePreviewCharmingActivity.start(this@ConversationCharmingActivity, urls, 0)
                    }
                    R.id.chat_item_content_video -> {
                        val message = adapter.data[position] as Message
                        // This branch assumes every video row holds a BaseCustomMessage whose body
                        // is IMVideoMessage JSON. Any other content would throw a cast or parse
                        // error.
                        val content = message.content as BaseCustomMessage
                        val imMessage = JsonUtils.fromJson(content.body, IMVideoMessage::class.java)
                        PlayCharmingActivity.start(this@ConversationCharmingActivity, imMessage.content, imMessage.image)
                    }
                    R.id.chat_item_audio_layout_content -> {
                        // A second tap while something is playing only stops playback. It does not
                        // switch to the tapped clip.
                        if (playingAudioIcon != null) {
                            playingAudioIcon!!.setBackgroundResource(R.drawable.meet_auto_left_icon_3)
                            playingAudioIcon = null
                            AudioPlayer.stop()
                        } else {
                            // Stops any player state before starting, then swaps the row icon for
                            // an animated drawable that runs until completion or until the next
                            // tap.
                            AudioPlayer.stop()
                            playingAudioIcon = view.findViewById(R.id.chat_item_audio_img)
                            playingAudioIcon!!.setBackgroundResource(R.drawable.audio_animation_left_list)
                            val audioAnimation = playingAudioIcon!!.getBackground() as AnimationDrawable
                            audioAnimation.start()

                            val message = adapter.data[position] as Message
                            val content = message.content
                            var voiceUrl = ""
                            if (content is BaseCustomMessage) {
                                voiceUrl = JsonUtils.fromJson(content.mBody, IMVoiceMessage::class.java).url
                            } else if (content is VoiceMessage) {
                                voiceUrl = content.uri.toString()
                            }
                            // When playback completes, the callback restores the static icon,
                            // clears the playing state and resets the player, returning the screen
                            // to idle.
                            AudioPlayer.play(this@ConversationCharmingActivity, voiceUrl, MediaPlayer.OnCompletionListener {
                                playingAudioIcon!!.setBackgroundResource(R.drawable.meet_auto_left_icon_3)
                                playingAudioIcon = null
                                AudioPlayer.reset()
                            })
                        }
                    }
                    R.id.chat_item_content_text, R.id.btn_action -> {
                        val message = adapter.data[position] as Message
                        // Text rows and action buttons start a video call only when their content
                        // is recognised as a call signal. Other taps on them do nothing.
                        if (MessageDispatchHelper.isCallSignal(message.content)) {
                            this@ConversationCharmingActivity.startVideoCall()
                        }
                    }
                    R.id.chat_item_fail -> {
                        val messageToResend = adapter.data[position] as Message
                        // The failed copy is removed before resending, because sendMessage adds
                        // the message back on both success and error. This avoids a duplicate row.
                        adapter.data.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        this@ConversationCharmingActivity.sendMessage(messageToResend)
                    }
                }
            }
        })
    }

    /**
     * ChatUiWidget receives all its views before init() is called. The conversation id is set
     * afterwards and reads conversationInfo, which initIntentData has already filled.
     */
    private fun initViews() {
        BaseActivity.setLightStatusBar(this, true)
        
        if (UserSession.isBabyUser()) {
            findViewById<ImageView>(R.id.conversation_gift).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.conversation_gift).visibility = View.VISIBLE
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_chat).setOnRefreshListener(this)
        adapter = ChatMessageAdapter(ArrayList(), this)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_chat_list).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rv_chat_list).setAdapter(adapter)

        uiHelper = ChatUiWidget.with(this)
        uiHelper.bindSendButton(findViewById<ImageView>(R.id.conversation_send))
        uiHelper.bindEditText(findViewById<EditText>(R.id.conversation_edt))
        uiHelper.bindRefreshLayout(findViewById<SwipeRefreshLayout>(R.id.swipe_chat))
        uiHelper.bindPanelRoot(findViewById<RelativeLayout>(R.id.panel_root))
        uiHelper.bindEmotionPanel(findViewById<LinearLayout>(R.id.rl_emotion))
        uiHelper.bindGiftPanel(findViewById<LinearLayout>(R.id.rl_gift))
        uiHelper.bindGiftButton(findViewById<ImageView>(R.id.conversation_gift))
        uiHelper.bindEmojiButton(findViewById<ImageView>(R.id.conversation_emoji))
        uiHelper.init()
        uiHelper.setFromPage(fromPage)
        uiHelper.setConversationId(conversationInfo!!.targetId)
        findViewById<EditText>(R.id.conversation_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The send button's selected state mirrors whether the input has text.
                findViewById<ImageView>(R.id.conversation_send).setSelected(s.toString().length > 0)
            }
        })
        // Applies the same rule once at setup, since the watcher only reacts to later edits.
        findViewById<ImageView>(R.id.conversation_send).setSelected(findViewById<EditText>(R.id.conversation_edt).getEditableText().toString().length > 0)
    }

    /**
     * The profile load and the first history page are started together, and the toolbar title
     * updates whenever the profile returns.
     */
    private fun loadConversationInfo() {
        UserInfoLoader.load(conversationInfo!!.targetId, true, object : UserInfoLoader.LoadCallback {
            override fun onSuccess(conversationDB: ConversationEntity) {
                conversationEntity = conversationDB
                findViewById<TextView>(R.id.common_toolbar_title).setText(conversationDB.nickname)
            }

            override fun onFailure() {
            }
        })
        loadHistory(false)
    }

    private fun loadMoreHistory() {
        loadHistory(true)
    }

    /**
     * Posting defers the scroll until the list has laid out the item just added. Scrolling
     * immediately could miss it.
     */
    private fun scrollToBottom() {
        val rvChatList = findViewById<RecyclerView>(R.id.rv_chat_list)
        rvChatList.post(Runnable {
            if (adapter.itemCount > 0) {
                findViewById<RecyclerView>(R.id.rv_chat_list).scrollToPosition(adapter.itemCount - 1)
            }
        })
    }

    /**
     * Logged-out users are sent to login instead. The call source depends on isCharm, and the peer
     * id must parse as a Long.
     */
    private fun startVideoCall() {
        if (UserSession.isLoggedIn()) {
            val videoSource = if (isCharm) "charm_star" else "ca_msg"
            val peerInfo = PeerInfo(
                conversationInfo!!.targetId.toLong(),
                conversationEntity?.nickname ?: "",
                conversationEntity?.avatarUrl ?: "",
                1,
                conversationEntity?.country ?: "",
                -1,
                true
            )
            VideoChatLauncher.startVideoChat(peerInfo, videoSource)
        } else {
            LoginCharmingActivity.launch(this)
        }
    }

    /**
     * Always clears locally. The server-side clear runs only with a cloud token, and its callback
     * notifies other screens through the bus.
     */
    private fun clearUnreadStatus(message: BaseMessage?) {
        if (message == null) return

        RongImHelper.markConversationRead(message.targetId)
        if (UserSession.hasRongCloudTk()) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(
                message.conversationType,
                message.targetId,
                ClearUnreadCallback()
            )
        }
    }

    /**
     * Called by MessageInsertTask to show a canned reply that has already been stored as an
     * incoming message.
     */
    fun appendMessage(message: Message) {
        adapter.addData(message)
        scrollToBottom()
    }

    /**
     * Both outcomes add the message, so a failed send stays visible and the user can tap its fail
     * marker to retry. Only a successful send can trigger a canned reply.
     */
    fun sendMessage(message: Message) {
        RongIMClient.getInstance().sendMessage(message, null, null, object : IRongCallback.ISendMessageCallback {
            override fun onAttached(message: Message?) {}

            override fun onSuccess(message: Message) {
                adapter.addData(message)
                scrollToBottom()
                // Runs after addData, so the sent message is already in the list and
                // scheduleAutoReply can look at the message before it.
                this@ConversationCharmingActivity.scheduleAutoReply(message)
            }

            override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                adapter.addData(message)
                scrollToBottom()
            }
        })
    }

    override fun onRefresh() {
        loadMoreHistory()
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.common_toolbar_back -> {
                uiHelper.setPanelVisible(false)
                uiHelper.hidePanels()
                // Screens opened from a notification have nothing behind them to return to, so the
                // main screen is started first.
                if ("NotifyMgr" == fromPage) {
                    val homeIntent = Intent(this, MainCharmingActivity::class.java)
                    homeIntent.putExtra(MainCharmingActivity.getFromPageKey(), "ConversationActivity")
                    startActivity(homeIntent)
                }
                finish()
            }
            R.id.conversation_send -> {
                this.trackEvent("ca_btn_im_send")
                // Empty input sends nothing. Any non-empty text, including whitespace, goes
                // through.
                if (findViewById<EditText>(R.id.conversation_edt).getText().toString().length == 0) return

                // Users who are neither the baby type nor VIP are sent to the My page instead, and
                // their typed text is kept.
                if (!UserSession.isBabyUser() && !UserSession.isVip()) {
                    val pageInfo = Bundle()
                    pageInfo.putString("from_page", "ca_m_im")
                    pageInfo.putString("attach_babyid", conversationInfo!!.targetId)
                    MyPageLauncher.launchMyPage(this, pageInfo, 1)
                    return
                }

                sendMessage(
                    Message.obtain(
                        conversationInfo!!.targetId,
                        Conversation.ConversationType.PRIVATE,
                        TextMessage.obtain(findViewById<EditText>(R.id.conversation_edt).getText().toString())
                    )
                )
                // The input is cleared right after the send is requested, before the result is
                // known.
                findViewById<EditText>(R.id.conversation_edt).setText("")
            }
            R.id.conversation_video -> {
                trackClick("im_video_btn", buildEventParams())
                startVideoCall()
            }
            R.id.reply_and_ask_btn -> {
                trackClick("im_vip_btn", buildEventParams())
                val pageInfo = Bundle()
                pageInfo.putString("from_page", "ca_m_im")
                pageInfo.putString("attach_babyid", conversationInfo!!.targetId)
                pageInfo.putString("p_f_p", fromPage)
                MyPageLauncher.launchMyPageFromChat(this, pageInfo, 1)
            }
        }
    }

    /**
     * Receives every Message posted on the bus and keeps only those for this conversation.
     * CustomMessage content is skipped here, and the rest is marked read straight away because it
     * is being shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: Message) {
        if (message.targetId == conversationInfo!!.targetId) {
            if (message.content is CustomMessage) return

            adapter.addData(message)
            scrollToBottom()
            clearUnreadStatus(conversationInfo)
        }
    }

    /**
     * Uses the same notification-origin rule as the toolbar back button before finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if ("NotifyMgr" == fromPage) {
                val homeIntent = Intent(this, MainCharmingActivity::class.java)
                homeIntent.putExtra(MainCharmingActivity.getFromPageKey(), "ConversationActivity")
                startActivity(homeIntent)
            }
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The list's bottom edge moving up, usually because the keyboard or a panel opened, keeps
        // the newest message in view.
        if (bottom < oldBottom) {
            this.scrollToBottom()
        }
    }

    /**
     * Re-checked on every resume so a VIP purchase made elsewhere takes effect on return. VIP
     * users see the input and action bars, while others see the reply-and-ask prompt.
     */
    override fun onResume() {
        super.onResume()
        if (UserSession.isVip()) {
            findViewById<LinearLayout>(R.id.llayout_action).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_edit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.reply_and_ask_tv).visibility = View.GONE
            findViewById<View>(R.id.reply_and_ask_btn).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llayout_action).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_edit).visibility = View.GONE
            findViewById<TextView>(R.id.reply_and_ask_tv).visibility = View.VISIBLE
            findViewById<View>(R.id.reply_and_ask_btn).visibility = View.VISIBLE
        }
    }

    /**
     * Any touch on the list closes the panels and the keyboard focus. Returning false lets the
     * list still scroll and handle taps.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        uiHelper.setPanelVisible(false)
        uiHelper.hidePanels()
        findViewById<EditText>(R.id.conversation_edt).clearFocus()
        findViewById<ImageView>(R.id.conversation_emoji).setSelected(false)
        findViewById<ImageView>(R.id.conversation_gift).setSelected(false)
        return false
    }

    /**
     * Stores the canned reply as an incoming message when the delay ends. Either branch inserts it
     * through RongIMClient, and the branches differ only in the received status and in how the
     * result is shown.
     */
    class MessageInsertTask(activity: ConversationCharmingActivity, message: Message) : Runnable {
        private val activityRef: WeakReference<ConversationCharmingActivity> = WeakReference(activity)
        private val message: Message = message


        private fun getActivity(): ConversationCharmingActivity? {
            return activityRef.get()
        }


        override fun run() {
            val activity = getActivity()
            // If the screen is still open, the message is stored and shown in the list at once.
            if (activity != null && !activity.isFinishing()) {
                message.receivedStatus = Message.ReceivedStatus(1)
                RongIMClient.getInstance().insertIncomingMessage(
                    message.getConversationType(),
                    message.getTargetId(),
                    message.senderUserId,
                    message.getReceivedStatus(),
                    message.getContent(),
                    null as RongIMClient.ResultCallback<Message?>?
                )
                activity.appendMessage(message)
            } else {
                // If the screen is gone, the message is stored with a different received status
                // and two bus events are posted instead of updating the list.
                message.receivedStatus =
                    Message.ReceivedStatus(0)
                RongIMClient.getInstance().insertIncomingMessage(
                    message.getConversationType(),
                    message.getTargetId(),
                    message.getSenderUserId(),
                    message.getReceivedStatus(),
                    message.getContent(),
                    null as RongIMClient.ResultCallback<Message?>?
                )
                BusRegistry.post(1)
                BusRegistry.post(2)
            }
        }
    }

    /**
     * After a successful server-side unread clear, it posts the same two bus events as
     * MessageInsertTask's background branch. Errors are ignored.
     */
    class ClearUnreadCallback : RongIMClient.ResultCallback<Boolean>() {
        override fun onSuccess(aBoolean: Boolean?) {
            BusRegistry.post(1)
            BusRegistry.post(2)
        }

        override fun onError(errorCode: RongIMClient.ErrorCode) {
        }
    }

    /**
     * Entry points for opening a chat. openConversation uses the defaults, with no previous page
     * and isCharm false.
     */
    companion object {
        @JvmStatic
        fun openConversation(context: Context, conversation: BaseMessage?, fromPage: String?) {
            openConversationWithPrePage(context, conversation, fromPage)
        }

        @JvmStatic
        fun openConversationWithPrePage(
            context: Context,
            conversation: BaseMessage?,
            fromPage: String?,
            prePage: String? = null,
            isCharm: Boolean = false
        ) {
            // A null conversation opens nothing, which is what allows the activity to use
            // conversationInfo with !!.
            if (conversation == null) return

            val intent = Intent(context, ConversationCharmingActivity::class.java)
            intent.putExtra("ConversationActivity", conversation)
            intent.putExtra("from_page", fromPage)
            // The previous-page extra is added only when one is given, so buildEventParams
            // receives null and reports "null".
            if (prePage != null) {
                intent.putExtra("from_pre_page", prePage)
            }
            intent.putExtra("isCharm", isCharm)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android rejects the call.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
