/*
 * Holds the state of one feed page: the current baby, flags set by callers and read by
 * FeedTracker, and liked marks kept in preferences per signed-in user and baby id. It has two
 * LiveData outputs: a bitmap loaded on a worker thread and the chat conversation opened for a
 * baby.
 */
package com.landevik.video.ui.fedbaby;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.image.ImageCache;
import com.landevik.video.im.message.BaseMessage;
import com.landevik.video.im.message.ConversationMessage;
import com.landevik.video.network.response.ParcelableUser;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.ImageUtils;
import com.landevik.video.utils.webcontext.ThreadUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import kotlin.jvm.internal.Intrinsics;

public final class FeedViewModel extends ViewModel {
    /**
     * Gets whatever the cache or the loader returns, posted from the worker thread.
     */
    private MutableLiveData<Bitmap> bitmapData = new MutableLiveData<>();
    private ParcelableUser baby;
    /**
     * Gets a ConversationMessage wrapping the conversation found or built by openConversation.
     */
    private MutableLiveData<BaseMessage> conversationData;
    /**
     * Read by FeedTracker.trackFedPlay as the vdo_show value.
     */
    private boolean vdoShow;

    /**
     * FeedTracker sends fed_play only while this is true.
     */
    private boolean fedEnabled;
    private boolean chatEnabled;

    public FeedViewModel() {
        this.conversationData = new MutableLiveData<>();
    }

    public final void setBaby(ParcelableUser baby) {
        this.baby = baby;
    }

    /**
     * A null id changes nothing. Otherwise it sets a global flag and a per-user, per-baby flag.
     */
    public final void markLiked(Long babyId) {
        if (babyId == null) {
            return;
        }
        PrefStore.putBooleanPref("ca_k_c_b_l", true);
        // The per-user, per-baby key must match isLiked; user 7 and baby 42 give
        // "ca_k_s_c_za_7_42".
        PrefStore.putBooleanPref("ca_k_s_c_za_" + UserSession.getUserId() + "_" + babyId, true);
    }

    public final void setVdoShow(boolean vdoShow) {
        this.vdoShow = vdoShow;
    }

    /**
     * Looks up the private conversation whose target is the baby's id. If none exists, it builds
     * one locally using the nickname. An error leaves conversationData unchanged.
     */
    public final void openConversation(ParcelableUser baby) {
        if (baby == null) {
            return;
        }
        RongIMClient.getInstance().getConversation(
                Conversation.ConversationType.PRIVATE,
                String.valueOf(baby.getUserId()),
                new RongIMClient.ResultCallback<io.rong.imlib.model.Conversation>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Conversation conversation) {
                if (conversation == null) {
                    conversation = io.rong.imlib.model.Conversation.obtain(
                            Conversation.ConversationType.PRIVATE,
                            String.valueOf(baby.getUserId()),
                            baby.getNickName()
                    );
                }
                FeedViewModel.this.getConversationData().setValue(new ConversationMessage(conversation));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Intrinsics.checkNotNullParameter(errorCode, "errorCode");
            }
        });
    }

    public final void loadBitmap(String uriStr) {
        Intrinsics.checkNotNullParameter(uriStr, "uriStr");
        // The cache is checked first and the loader is used only on a miss. postValue is used
        // because the value is set from a worker thread.
        ThreadUtils.postWork(new Runnable() {
            @Override
            public final void run() {
                Bitmap bitmap = ImageCache.getInstance().get(uriStr);
                if (bitmap == null) {
                    bitmap = ImageUtils.load(uriStr);
                }
                FeedViewModel.this.getBitmapData().postValue(bitmap);
            }
        });
    }

    public final void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    /**
     * A null id counts as not liked.
     */
    public final boolean isLiked(Long babyId) {
        if (babyId == null) {
            return false;
        }
        // Reads the same key markLiked writes, so a like made under another user id reads as
        // false.
        return PrefStore.getBooleanPref("ca_k_s_c_za_" + UserSession.getUserId() + "_" + babyId, false);
    }

    public final ParcelableUser getBaby() {
        return this.baby;
    }

    public final void setFedEnabled(boolean fedEnabled) {
        this.fedEnabled = fedEnabled;
    }

    public final MutableLiveData<BaseMessage> getConversationData() {
        return this.conversationData;
    }

    public final MutableLiveData<Bitmap> getBitmapData() {
        return this.bitmapData;
    }

    public final boolean isVdoShow() {
        return this.vdoShow;
    }

    public final boolean isChatEnabled() {
        return this.chatEnabled;
    }

    public final boolean isFedEnabled() {
        return this.fedEnabled;
    }
}
