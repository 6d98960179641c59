/*
 * Contract shared by the pay channels, covering an order's life from creating it and opening its
 * page to checking its result.
 */
package com.landevik.video.pay;

import android.app.Activity;

public interface PayChannel {
    String getPayType();
    
    void startPayment(Activity activity, String productId, String currency, String appsflyerId, String advertisingId, PayCallback callback);
    
    void queryOrder(String orderId, PayCallback callback);
    
    boolean isValidResultUrl(String url);
    
    boolean isAvailable();
    
    int getIconRes();
}
