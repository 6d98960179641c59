/*
 * ViewModel that holds two local flags, paused and muted, exposed through negated getters, and
 * passes through membership status and a loading LiveData. reloadUserData clears cached gift data,
 * then triggers refreshes of balance, common config, currency info, remote config, membership and
 * repurchase state, each through its own static or singleton entry point.
 */
package com.landevik.video.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.landevik.video.config.RemoteConfigLoader;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.membership.ScreenActiveLiveData;
import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.network.Resource;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.pay.PayChannelRegistry;
import com.landevik.video.payment.promotion.repurchase.RepurchaseManager;
import com.landevik.video.ui.gift.GiftBoxData;
import com.landevik.video.utils.CommonConfigUtil;

public class ChatViewModel extends ViewModel {

    private ScreenActiveLiveData loadingLiveData = new ScreenActiveLiveData();

    private boolean paused = false;
    private boolean muted = false;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isNotPaused() {
        return !paused;
    }

    public boolean isNotMuted() {
        return !muted;
    }

    public LiveData<Resource<MembershipStatus>> getDataLiveData() {
        return MembershipManager.getInstance().getStatus();
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public void reloadUserData() {
        // Gift data is cleared before the refresh calls start.
        GiftBoxData.clear();
        refreshBalance();
        CommonConfigUtil.refreshCommonConfig();
        PayChannelRegistry.INSTANCE.fetchCurrencyInfo();
        RemoteConfigLoader.fetchRemoteConfig();
        MembershipManager.getInstance().refresh();
        RepurchaseManager.refreshIfNeeded();
    }

    protected void refreshBalance() {
        // The balance refresh is skipped while no user is in the session.
        if(null != UserSession.getUser()) {
            BalanceManager.getSharedInstance().refreshBalance();
        }
    }
}
