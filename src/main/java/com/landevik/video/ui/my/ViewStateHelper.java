package com.landevik.video.ui.my;

/**
 * Static helpers taking a PurchaseFlow.PurchaseListener; every body is empty, so calls do nothing.
 */
public final class ViewStateHelper {

    public static void resetState(PurchaseFlow.PurchaseListener receiver) {
    }

    public static void setStateCode(PurchaseFlow.PurchaseListener receiver, int error) {
    }

    public static void markLoading(PurchaseFlow.PurchaseListener receiver) {
    }

    public static void markError(PurchaseFlow.PurchaseListener receiver) {
    }

    public static void markEmpty(PurchaseFlow.PurchaseListener receiver) {
    }
}
