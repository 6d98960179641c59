/*
 * Five static methods, one for each optional PurchaseListener event. Their bodies are empty and
 * ignore the receiver, and in onFailed the error code too, so a call through here changes no
 * state.
 */
package com.landevik.video.ui.my;

/**
 * The shared bodies of PayTypeDialog.PurchaseListener's optional events: a listener with nothing
 * to do on them passes itself here, and nothing happens.
 */
public final class PurchaseHelper {

    public static void onGooglePaySelected(PayTypeDialog.PurchaseListener receiver) {
    }

    public static void onFailed(PayTypeDialog.PurchaseListener receiver, int error) {
    }

    public static void onPayClicked(PayTypeDialog.PurchaseListener receiver) {
    }

    public static void onPaytmSelected(PayTypeDialog.PurchaseListener receiver) {
    }

    public static void onPayMethodsShown(PayTypeDialog.PurchaseListener receiver) {
    }
}
