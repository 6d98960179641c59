package com.landevik.video.pay;

import android.text.TextUtils;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.response.PayConfig;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.util.DeviceInfoHelper;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PayChannelRegistry {
    public static final PayChannelRegistry INSTANCE = new PayChannelRegistry();
    
    /** Where the web pay pages end; a setting, pointed at the local server as ApiClient.baseUrl is. */
    public static String resultUrl = "https://pay.service.example/app/result.html";
    private static final Map<String, BasePayChannel> CHANNELS = new LinkedHashMap<>();
    
    private static String countryCode = "";
    private static String regionCode = "";
    
    static {
        INSTANCE.registerChannels();
    }
    
    private PayChannelRegistry() {
    }
    
    /**
     * Get a payment channel by type.
     * @param payType the payment type identifier
     * @return the payment channel or null if not found
     */
    public BasePayChannel getChannel(String payType) {
        return CHANNELS.get(payType);
    }
    
    /**
     * Get the current country code.
     * @return the country code or "unknown" if not available
     */
    public String getCountryCode() {
        if (countryCode.length() == 0) {
            try {
                countryCode = DeviceInfoHelper.INSTANCE.getString("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countryCode.length() == 0 ? "unknown" : countryCode;
    }
    
    /**
     * Get the payment result URL.
     * @return the result URL
     */
    public String getResultUrl() {
        return resultUrl;
    }
    
    /**
     * Get the current region code.
     * @return the region code or "unknown" if not available
     */
    public String getRegionCode() {
        if (regionCode.length() == 0) {
            try {
                regionCode = DeviceInfoHelper.INSTANCE.getString("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return regionCode.length() == 0 ? "unknown" : regionCode;
    }
    
    /**
     * Get the currency icon.
     * @return the currency icon
     */
    public String getCurrencyIcon() {
        PayConfig payConfig = PayConfig.load();
        return payConfig.icon;
    }
    
    /**
     * Get the active payment channel from the pay config.
     * @return the payment channel or null if none available
     */
    public BasePayChannel getCurrentChannel() {
        PayConfig payConfig = PayConfig.load();
        if (!TextUtils.isEmpty(payConfig.icon)) {
            return CHANNELS.get(payConfig.payKind);
        }
        return null;
    }
    
    public void registerChannels() {
        // Register all available payment channels
        CHANNELS.put("PAY_MIDDLE_EAST", new MiddleEastPayChannel());
        CHANNELS.put("PAY_CODA", new CodaPayChannel());
        CHANNELS.put("PAY_PAYSSION", new PayssionPayChannel());
        CHANNELS.put("PAY_MYCARD", new MyCardPayChannel());
    }
    
    /**
     * Check if any payment channel is available.
     * @return true if at least one channel is available and a currency icon is set
     */
    public boolean hasAvailableChannel() {
        PayConfig payConfig = PayConfig.load();
        boolean hasAvailable = false;
        
        // Every channel is checked, even after one was found available
        for (Map.Entry<String, BasePayChannel> entry : CHANNELS.entrySet()) {
            if (entry.getValue().isAvailable()) {
                hasAvailable = true;
            }
        }
        
        return hasAvailable && !TextUtils.isEmpty(payConfig.icon);
    }
    
    /**
     * Fetch currency information from server.
     */
    public void fetchCurrencyInfo() {
        BaseActivity.enqueue(
            ApiClient.createService(UserApi.class).fetchPayConfig(PrefStore.getCurrency()),
            new CurrencyInfoCallback()
        );
    }
    
    private static class CurrencyInfoCallback implements SimpleCallback<PayConfig> {
        @Override
        public void onSuccess(PayConfig data) {
            PrefStore.putStringPref("k_currency_info", 
                data != null ? new Gson().toJson(data) : "");
        }
        
        @Override
        public void onError(Throwable e) {
            // Silently ignore errors
        }
    }
}
