/*
 * Sends click and show analytics for the baby currently set on a FeedViewModel, each tagged with
 * the baby id and the user type code. The like click also records the like and reports it, but
 * only while the view model says the baby is not yet liked. The fed_play show event is sent only
 * while the view model's fed flag is on, and it carries the video-show flag too.
 */
package com.landevik.video.ui.fedbaby;

import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.network.AnchorLikeReporter;
import com.landevik.video.network.response.ParcelableUser;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FeedTracker {
    private FeedViewModel viewModel;

    public FeedTracker(FeedViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        this.viewModel = viewModel;
    }

    /**
     * With no baby set, this gives the string "null"; a baby with id 42 gives "42".
     */
    public final String getBabyId() {
        ParcelableUser baby = viewModel.getBaby();
        return String.valueOf(baby != null ? Long.valueOf(baby.getUserId()) : null);
    }

    public final void trackProfileClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ca_baby_id", getBabyId());
        map.put("user_type", EventReportKt.getUserTypeCode());
        EventReportKt.trackClick("btn_by_prfl", map);
    }

    public final void trackImChatClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ca_baby_id", getBabyId());
        map.put("user_type", EventReportKt.getUserTypeCode());
        EventReportKt.trackClick("btn_imchat", map);
    }

    /**
     * Throws a NullPointerException when no baby is set. It only reads the liked flag;
     * FeedViewModel.markLiked is what writes it.
     */
    public final void trackLikeClick() {
        ParcelableUser baby = viewModel.getBaby();
        Long babyId;
        if (baby != null) {
            babyId = baby.getUserId();
        } else {
            babyId = null;
        }
        if (babyId == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        long id = babyId;
        // Nothing is recorded, reported or tracked once this baby is marked liked
        // for the current user.
        if (viewModel.isLiked(id)) {
            return;
        }
        // The like is recorded and reported before the click event is sent.
        SeduceManager.controller.recordLike(id);
        AnchorLikeReporter.reportLike(id);
        HashMap<String, String> map = new HashMap<>();
        map.put("ca_baby_id", getBabyId());
        map.put("user_type", EventReportKt.getUserTypeCode());
        EventReportKt.trackClick("btn_like", map);
    }

    public final void trackVideoChatClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("ca_baby_id", getBabyId());
        map.put("user_type", EventReportKt.getUserTypeCode());
        EventReportKt.trackClick("btn_vdo_chat", map);
    }

    /**
     * vdo_show is sent as "true" or "false" from the view model's flag.
     */
    public final void trackFedPlay() {
        if (viewModel.isFedEnabled()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("ca_baby_id", getBabyId());
            map.put("user_type", EventReportKt.getUserTypeCode());
            map.put("vdo_show", String.valueOf(viewModel.isVdoShow()));
            EventReportKt.trackShowWithParams("fed_play", map);
        }
    }
}
