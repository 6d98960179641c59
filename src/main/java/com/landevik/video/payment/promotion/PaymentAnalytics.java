/*
 * Wraps event reporting for payment promotions: button clicks get a "btn_" prefix, other clicks
 * keep their category as is, and payment success is tracked under the scene name.
 */
package com.landevik.video.payment.promotion;

import com.landevik.video.analytics.EventReportKt;

import java.util.Map;

public class PaymentAnalytics {
    public static void sendButtonEvent(String btnName, Map<String, String> params) {
        EventReportKt.trackClick("btn_" + btnName, params);
    }

    public static void sendEvent(String eventCategory, Map<String, String> params) {
        EventReportKt.trackClick(eventCategory, params);
    }

    public static void sendPaySuccessEvent(String scene, Map<String, String> params) {
        EventReportKt.trackEvent("ca_paysuccess_" + scene, params);
    }
}
