/*
 * Reply listing gifts, each with a code, price, name and icon, plus state used only by the UI.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GiftListResponse extends BaseResponse {
    @SerializedName("result")
    public ArrayList<GiftItem> gifts;


    public static class GiftItem implements Cloneable {
        @SerializedName("code")
        public int code;
        @SerializedName("price")
        public int price;
        @SerializedName("name")
        public String name;
        @SerializedName("icon")
        public String icon;
        /**
         * Transient fields are skipped by Gson and by Java serialization, so selected, locked and
         * position start as false or zero after parsing.
         */
        public transient boolean selected;
        public transient boolean locked;
        public transient int position;

        @Override
        public GiftItem clone() {
            try {
                // Makes a shallow copy that includes the transient flags. It works because the
                // class implements Cloneable.
                return (GiftItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
