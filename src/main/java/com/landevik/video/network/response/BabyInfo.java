/*
 * Gson model of a baby's ID and a list of message items. Each item holds content, an image, a rank
 * and a type.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class BabyInfo {
    @SerializedName("babyId")
    private String babyId = "";
    /**
     * The msg key fills messages. It has no default, so it stays null when the key is absent.
     */
    @SerializedName("msg")
    private List<MessageItem> messages;

    public final String getBabyId() {
        return this.babyId;
    }

    public final List<MessageItem> getMessages() {
        return this.messages;
    }


    public static final class MessageItem {
        /**
         * The JSON key is read exactly as spelled here, so content fills only from a field with
         * that name.
         */
        @SerializedName("conent")
        private String content = "";
        @SerializedName("image")
        private String image = "";
        @SerializedName("rank")
        private int rank;
        @SerializedName("type")
        private int type = -1;

        public final String getContent() {
            return this.content;
        }

        public final String getImage() {
            return this.image;
        }

        public final int getRank() {
            return this.rank;
        }

        public final int getType() {
            return this.type;
        }
    }
}
