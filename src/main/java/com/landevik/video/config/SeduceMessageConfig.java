/*
 * Holds message-timing and message-count settings read from the stored remote JSON, and each
 * getter simply returns its field. Every field starts with a default, which stays in place for any
 * key the JSON lacks. Callers reach the settings through Companion.getInstance(), which returns a
 * default instance when the stored value is missing or cannot be parsed.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public final class SeduceMessageConfig {

    /**
     * Static entry point. Use Companion.getInstance() to read the config.
     */
    public static final Companion Companion = new Companion(null);

    @SerializedName("seduce_interval")
    private int seduceInterval = 60;

    /**
     * Most fields come in min/max pairs: seduce delay, message interval, and first and later
     * message counts. Stored values reach callers exactly as saved, so a remote min above its max
     * passes through unchanged.
     */
    @SerializedName("seduce_delay_min")
    private int seduceDelayMin = 1;

    @SerializedName("seduce_delay_max")
    private int seduceDelayMax = 3;

    @SerializedName("msg_interval_min")
    private int msgIntervalMin = 1;

    @SerializedName("msg_interval_max")
    private int msgIntervalMax = 8;

    /**
     * The poor_ and pay_ settings form two parallel sets, each a seduce count plus ranges for
     * first and later message counts. Defaults are 100 for poor and 200 for pay.
     */
    @SerializedName("poor_seduce_count")
    private int poorSeduceCount = 100;

    @SerializedName("pay_seduce_count")
    private int paySeduceCount = 200;

    @SerializedName("poor_first_msg_count_min")
    private int poorFirstMsgCountMin = 5;

    @SerializedName("poor_first_msg_count_max")
    private int poorFirstMsgCountMax = 10;

    @SerializedName("poor_msg_count_min")
    private int poorMsgCountMin = 3;

    @SerializedName("poor_msg_count_max")
    private int poorMsgCountMax = 6;

    @SerializedName("pay_first_msg_count_min")
    private int payFirstMsgCountMin = 3;

    @SerializedName("pay_first_msg_count_max")
    private int payFirstMsgCountMax = 6;

    @SerializedName("pay_msg_count_min")
    private int payMsgCountMin = 2;

    @SerializedName("pay_msg_count_max")
    private int payMsgCountMax = 4;

    @SerializedName("like_msg_random")
    private int likeMsgRandom = 50;

    @SerializedName("sayhi_msg_random")
    private int sayhiMsgRandom = 70;

    public final int getLikeMsgRandom() {
        return likeMsgRandom;
    }

    public final int getMsgIntervalMax() {
        return msgIntervalMax;
    }

    public final int getMsgIntervalMin() {
        return msgIntervalMin;
    }

    public final int getPayFirstMsgCountMax() {
        return payFirstMsgCountMax;
    }

    public final int getPayFirstMsgCountMin() {
        return payFirstMsgCountMin;
    }

    public final int getPayMsgCountMax() {
        return payMsgCountMax;
    }

    public final int getPayMsgCountMin() {
        return payMsgCountMin;
    }

    public final int getPaySeduceCount() {
        return paySeduceCount;
    }

    public final int getPoorFirstMsgCountMax() {
        return poorFirstMsgCountMax;
    }

    public final int getPoorFirstMsgCountMin() {
        return poorFirstMsgCountMin;
    }

    public final int getPoorMsgCountMax() {
        return poorMsgCountMax;
    }

    public final int getPoorMsgCountMin() {
        return poorMsgCountMin;
    }

    public final int getPoorSeduceCount() {
        return poorSeduceCount;
    }

    public final int getSayhiMsgRandom() {
        return sayhiMsgRandom;
    }

    public final int getSeduceDelayMax() {
        return seduceDelayMax;
    }

    public final int getSeduceDelayMin() {
        return seduceDelayMin;
    }

    public final int getSeduceInterval() {
        return seduceInterval;
    }

    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final SeduceMessageConfig getInstance() {
            // Each call reads and parses the preference again. A null result from a parse failure
            // is replaced by a fresh default instance.
            SeduceMessageConfig config = RemoteConfigLoader.loadFromStore("CA_100003", SeduceMessageConfig.class);
            return config == null ? new SeduceMessageConfig() : config;
        }
    }
}
