package com.landevik.video.membership;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.payment.promotion.PaymentGate;
import com.landevik.video.payment.promotion.repurchase.RepurchaseConfig;
import com.landevik.video.payment.promotion.repurchase.RepurchaseManager;
import com.landevik.video.network.Resource;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.ChatViewModel;
import com.landevik.video.ui.benefit.BenefitManager;
import com.landevik.video.utils.function.ValueConsumer;

/**
 * Process-wide holder of the membership repository and a pending-purchase flag. The single
 * instance is created eagerly when the class loads.
 */
public class MembershipManager {

    private static final MembershipManager INSTANCE = new MembershipManager();

    private final MembershipRepository repository;
    private boolean pendingPurchase = false;

    private MembershipManager() {
        repository = new MembershipRepository();
    }

    /**
     * Baby users get no entry. Otherwise each enabled source attaches its own observer, so when
     * both sources are on, two observers run and both entries can be added. Each start first
     * drops the observers the last start attached, then the sources attach theirs.
     */
    public static void checkSubscription(ChatViewModel chatViewModel, AppCompatActivity activity) {
        if (UserSession.isBabyUser()) {
            return;
        }
        if (RepurchaseConfig.isFlowEnabled() || BenefitManager.isFirstVisitAd()) {
            chatViewModel.getLoadingLiveData().observe(activity, loading -> {
                if (loading) {
                    chatViewModel.getDataLiveData().removeObservers(activity);
                }
            });
        }
        if (RepurchaseConfig.isFlowEnabled()) {
            // Products are requested before the observer is attached, so they load while the
            // loading state is awaited.
            RepurchaseManager.getInstance().fetchProducts();
            chatViewModel.getLoadingLiveData().observe(activity, loading -> {
                // Only a true loading value leads to the membership lookup. A false value does
                // nothing.
                if (loading) {
                    observeMembership(chatViewModel, activity, status -> {
                        PaymentGate.addWalletEntry(chatViewModel, status, activity);
                    });
                }
            });
        }
        if (BenefitManager.isFirstVisitAd()) {
            chatViewModel.getLoadingLiveData().observe(activity, loading -> {
                if (loading) {
                    observeMembership(chatViewModel, activity, status -> {
                        PaymentGate.addMainEntry(chatViewModel, status, activity);
                    });
                }
            });
        }
    }

    /**
     * The consumer sees only successful resources. Error resources and any data they carry are
     * dropped. Observers attached earlier stay; checkSubscription drops them once per start.
     */
    public static void observeMembership(ChatViewModel model, AppCompatActivity activity, ValueConsumer<MembershipStatus> consumer) {
        LiveData<Resource<MembershipStatus>> statusLiveData = model.getDataLiveData();
        statusLiveData.observe(activity, status -> {
            if (Resource.isSuccess(status)) {
                consumer.accept(status.getData());
            }
        });
    }

    public static MembershipManager getInstance() {
        return INSTANCE;
    }

    public LiveData<Resource<MembershipStatus>> getStatus() {
        return repository.observeStatus();
    }

    public void saveStatus(MembershipStatus status) {
        repository.updateStatus(status);
    }

    public void setPendingPurchase(boolean pendingPurchase) {
        this.pendingPurchase = pendingPurchase;
    }

    /**
     * May start a server fetch through getStatus(). A null unwrapped value falls back to the prefs
     * copy, which is never null.
     */
    public MembershipStatus getCurrentStatus() {
        MembershipStatus status = Resource.unwrapLiveData(getStatus());
        return status == null ? repository.loadCachedStatus() : status;
    }

    /** A member is a VIP or a user whose membership status says paid (vip). */
    public boolean isMember() {
        MembershipStatus status = getCurrentStatus();
        return UserSession.isVip() || (status != null && status.vip);
    }

    public boolean isPendingPurchase() {
        return pendingPurchase;
    }

    public void refresh() {
        repository.fetchFromServer();
    }
}
