// Stand-in for Play Billing 3.x: a response code (see BillingClient).
package com.android.billingclient.api;

/**
 * Unlike Play Billing's BillingResult, this stub keeps no debug message.
 */
public final class BillingResult {
    private int responseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static final class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
