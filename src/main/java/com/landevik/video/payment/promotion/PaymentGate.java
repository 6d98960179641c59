/*
 * Decides which payment promotion to show from the user's current membership status. At the main
 * entry, a non-VIP user gets the benefit dialog once. At the wallet entry, a new user who has not
 * dismissed the offer gets the throttled repurchase offer. tryShowPayDialog checks the repurchase
 * offer first and the benefit dialog second, so in one call a first-time new user never reaches
 * the benefit dialog. Each show result is either returned or stored on the ChatViewModel, so
 * callers know whether a dialog opened.
 */
package com.landevik.video.payment.promotion;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.payment.promotion.repurchase.RepurchaseConfig;
import com.landevik.video.payment.promotion.repurchase.RepurchaseManager;
import com.landevik.video.ui.ChatViewModel;
import com.landevik.video.ui.benefit.BenefitDialog;
import com.landevik.video.ui.benefit.BenefitManager;

public class PaymentGate {
    public static void addMainEntry(ChatViewModel viewModel, MembershipStatus status, AppCompatActivity activity) {
        // status must be non-null here; the paused flag then records whether the benefit dialog
        // opened.
        if (!status.vip && viewModel.isNotPaused()) {
            viewModel.setPaused(BenefitDialog.tryShowOnce(activity, null, "ca_m_main"));
        }
    }

    public static boolean tryShowPayDialog(long triggerTime, FragmentActivity fragmentActivity, PayCallbacks.ResultListener listener, String sceneKey) {
        // A null status means nothing is known about the user, so no dialog is offered.
        MembershipStatus s = MembershipManager.getInstance().getCurrentStatus();
        if (s != null) {
            if (RepurchaseConfig.isFirstTime() && s.newUser && !s.dismissed) {
                return RepurchaseManager.getInstance().show(fragmentActivity, listener, sceneKey);
            }
            // The benefit dialog needs the caller's trigger time to equal the configured one
            // exactly (for example, both 3), and the user must be neither VIP nor new.
            if (triggerTime == BenefitManager.getConfig().getTriggerTime() && !s.vip && !s.newUser) {
                return BenefitDialog.tryShow(fragmentActivity, listener, sceneKey);
            }
            return false;
        }
        return false;
    }

    public static boolean showWalletDialog(FragmentActivity fragmentActivity, PayCallbacks.ResultListener listener) {
        MembershipStatus s = MembershipManager.getInstance().getCurrentStatus();
        if (s != null && !s.vip) {
            return BenefitDialog.tryShow(fragmentActivity, listener, "ca_m_wallet");
        }
        return false;
    }

    public static void addWalletEntry(ChatViewModel viewModel, MembershipStatus status, AppCompatActivity activity) {
        // The offer's own count and interval limits are checked inside showIfEligible; the muted
        // flag records whether the offer opened.
        if (RepurchaseConfig.isFlowEnabled() && viewModel.isNotMuted() && status.newUser && !status.dismissed) {
            viewModel.setMuted(RepurchaseManager.getInstance().showIfEligible(activity, "ca_m_main"));
        }
    }
}
