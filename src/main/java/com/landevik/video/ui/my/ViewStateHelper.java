package com.landevik.video.ui.my;

/**
 * Static helpers taking a PayTypeDialog.PurchaseListener; every body is empty, so calls do nothing.
 */
public final class ViewStateHelper {

    public static void resetState(PayTypeDialog.PurchaseListener receiver) {
    }

    public static void setStateCode(PayTypeDialog.PurchaseListener receiver, int error) {
    }

    public static void markLoading(PayTypeDialog.PurchaseListener receiver) {
    }

    public static void markError(PayTypeDialog.PurchaseListener receiver) {
    }

    public static void markEmpty(PayTypeDialog.PurchaseListener receiver) {
    }
}
