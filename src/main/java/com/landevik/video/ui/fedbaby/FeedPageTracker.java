/*
 * Reports a show event for the feed page under "p_feed" through the shared event reporter.
 */
package com.landevik.video.ui.fedbaby;

import com.landevik.video.analytics.EventReportKt;

public final class FeedPageTracker {

    public FeedPageTracker(BabyListViewModel viewModel) {
    }

    public final void trackPageShow() {
        EventReportKt.trackShow("p_feed");
    }

    public final void refresh() {

    }
}
