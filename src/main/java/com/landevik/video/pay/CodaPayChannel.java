/*
 * Creates a server order for one pay channel, opens the returned pay page in CPCharmingActivity,
 * and later asks the server whether that order was paid. startPayment sends the create request
 * through Retrofit. An HTTP error, an empty body and a server-reported error all end in the same
 * onFailure path. A usable order opens the page with the trade number and pay URL. queryOrder
 * counts the order as paid only when the reported status is 0, and isAvailable shows the channel
 * only when feature config and the stored pay config both allow it.
 */
package com.landevik.video.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.landevik.video.config.VideoFeatureConfig;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.ApiException;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.api.PayApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.PayConfig;
import com.landevik.video.network.response.PaymentOrder;
import com.landevik.video.network.response.StatusResponse;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.ui.my.CPCharmingActivity;
import com.video.charming.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CodaPayChannel extends BasePayChannel {
    
    @Override
    public String getPayType() {
        return "PAY_CODA";
    }
    
    @Override
    public void startPayment(Activity activity, String productId, String currency, 
                            String appsflyerId, String advertisingId, PayCallback callback) {
        PayApi api = ApiClient.createService(PayApi.class);
        api.createCodaOrder(productId, currency, appsflyerId, advertisingId)
                .enqueue(new Callback<GenericResponse<PaymentOrder>>() {
                    @Override
                    public void onResponse(Call<GenericResponse<PaymentOrder>> call, Response<GenericResponse<PaymentOrder>> response) {
                        // If the activity is finishing, the response is dropped and the callback
                        // gets neither onSuccess nor onFailure.
                        if (activity.isFinishing()) return;
                        if (!response.isSuccessful()) {
                            // This calls the anonymous class's own onFailure, so the IOException
                            // built here goes no further; callers only see callback.onFailure().
                            onFailure(call, new IOException());
                            return;
                        }
                        GenericResponse<PaymentOrder> body = response.body();
                        if (body == null) {
                            onFailure(call, new IOException());
                            return;
                        }
                        if (body.isSuccess() && body.result != null) {
                            CPCharmingActivity.Companion.start(activity, body.result.tradeNo, 
                                    body.result.payUrl, getPayType());
                            // onSuccess here means the order was created and the pay page opened,
                            // not that money was taken; the paid state comes later from
                            // queryOrder.
                            if (callback != null) callback.onSuccess();
                        } else {
                            onFailure(call, new ApiException(body.getErrorCode(), body.getErrorMessage()));
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<GenericResponse<PaymentOrder>> call, Throwable t) {
                        if (activity.isFinishing()) return;
                        if (callback != null) callback.onFailure();
                    }
                });
    }
    
    @Override
    public void queryOrder(String orderId, PayCallback callback) {
        PayApi api = ApiClient.createService(PayApi.class);
        // CodaOrderCallback calls its callback without a null check, so callers must pass a
        // non-null PayCallback here, unlike startPayment.
        BaseActivity.enqueue(api.getCodaOrder(orderId), new CodaOrderCallback(callback));
    }
    
    @Override
    public boolean isValidResultUrl(String url) {
        // This is a prefix match against the registry's result URL: null or empty gives false, and
        // the result URL followed by a query string such as "?id=7" gives true.
        return !TextUtils.isEmpty(url) && url.startsWith(
                PayChannelRegistry.INSTANCE.getResultUrl());
    }
    
    @Override
    public boolean isAvailable() {
        VideoFeatureConfig config = VideoFeatureConfig.get();
        PayConfig payConfig = PayConfig.load();
        // Both parts must hold: a vercodeHideCodapay of 943 hides the channel, while 944 shows it
        // only if the pay config also enables this pay kind.
        return 943 < config.vercodeHideCodapay 
                && payConfig.isCodaPay();
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.meet_pay_type_paytm;
    }
    
    private static final class CodaOrderCallback implements SimpleCallback<StatusResponse> {
        private final PayCallback callback;
        
        CodaOrderCallback(PayCallback callback) {
            this.callback = callback;
        }
        
        @Override
        public void onSuccess(StatusResponse response) {
            // Only a non-null response with status 0 counts as paid; any other status, or a null
            // response, reports failure.
            if (response != null && response.status == 0) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
        
        @Override
        public void onError(Throwable t) {
            callback.onFailure();
        }
    }
}
