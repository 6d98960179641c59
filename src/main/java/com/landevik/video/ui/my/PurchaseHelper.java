package com.landevik.video.ui.my;

/**
 * The shared bodies of PayTypeDialog.PurchaseListener's optional events: a listener with nothing
 * to do on them passes itself here, and nothing happens.
 */
public final class PurchaseHelper {

    public static void onPayMethodsShown(PayTypeDialog.PurchaseListener listener) {
    }

    public static void onPayClicked(PayTypeDialog.PurchaseListener listener) {
    }
}
