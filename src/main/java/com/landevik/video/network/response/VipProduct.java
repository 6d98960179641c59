/*
 * Store product for VIP or coin purchases, shown as a list item. Gson fills the server fields, and
 * formatPrice can then build a price prefixed with a symbol. getDisplayPrice and getPayPrice fall
 * back to the currency plus raw price text when no formatted value was set.
 */
package com.landevik.video.network.response;

import android.text.TextUtils;

import com.landevik.video.ui.my.ListItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Currency;

public class VipProduct implements Serializable, ListItem {
    @SerializedName("productId")
    public String productId; // 产品ID
    @SerializedName("type")
    public String type;
    @SerializedName("icon")
    public String icon = "";
    @SerializedName("price")
    public String price = ""; // 价格
    @SerializedName("title")
    public String title = "";
    @SerializedName("vipDay")
    public int vipDay;
    @SerializedName("showPrice")
    public String showPrice = "";
    @SerializedName("discount")
    public int discount;  // 折扣
    @SerializedName("coin")
    public int coin; //金币数
    @SerializedName("sort")
    public int sort; // 产品顺序
    @SerializedName("hot")
    public int hot; // 产品热度
    @SerializedName("give")
    public int give;
    @SerializedName("currency")
    public String currency = "INR";
    @SerializedName("originalPrice")
    public String originalPrice = "";
    private String formattedPrice = "";
    /**
     * When set, this overrides the price text that getPayPrice returns.
     */
    public String priceText = "";
    public long timestamp;

    @Override
    public int getItemType() {
        return 1001;
    }

    /**
     * Doubles priceValue, divides by 1,000,000 and formats to at most two decimals: 4990000 gives
     * 9.98 and 5000000 gives 10, each prefixed with the currency's symbol. An empty currency
     * leaves formattedPrice unchanged, and an unknown code makes Currency.getInstance throw.
     */
    public void formatPrice(String currency, long priceValue) {
        if (!TextUtils.isEmpty(currency)) {
            java.util.Currency cy = java.util.Currency.getInstance(currency);
            if (null != cy) {
                String symbol = cy.getSymbol();
                if (!TextUtils.isEmpty(symbol)) {
                    DecimalFormat formatter = new DecimalFormat("##.##");
                    String value = formatter.format((priceValue * 2D) / 1000000D);
                    formattedPrice = symbol + value;
                }
            }
        }
    }

    public String getDisplayPrice() {
        if (TextUtils.isEmpty(formattedPrice)) {
            // The fallback has a space, e.g. INR 499 with the default currency.
            return currency + " " + originalPrice;
        }
        return formattedPrice;
    }

    public String getPayPrice() {
        if (TextUtils.isEmpty(priceText)) {
            // No space here, e.g. INR499, unlike getDisplayPrice.
            return currency + price;
        }
        return priceText;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public boolean isVipSub() {
        // True only when type equals VIP_SUB exactly.
        return "VIP_SUB".equals(type) || "VIP_SUB".equals(type);
    }
}
