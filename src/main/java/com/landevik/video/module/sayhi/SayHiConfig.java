/*
 * Holds the settings for the say-hi dialog: the HTTP client, display mode, background and
 * placeholder resources, close-button position, item width ratio, column count, color strings,
 * avatar rounding and card corner radius. Callers get instances through Companion.create, which
 * wraps a configuring lambda in a deferred factory. Each invoke of the returned Function0 builds a
 * new SayHiConfig with the defaults below and then runs the lambda on it. The HTTP client has no
 * default, so the lambda must set it before any network request.
 */
package com.landevik.video.module.sayhi;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

public final class SayHiConfig {

    public static final Companion Companion = new Companion();

    /**
     * No default; read it through getHttpClient, which throws while it is still null.
     */
    public OkHttpClient httpClient;

    /**
     * 1: bg
     * 2: page
     */
    private int displayMode = 1;

    private int bgResId = -1;

    private int position = 2; // 1: bottom;  2: top

    /**
     * Fraction of screen width per item, used only in the three-column layout; for example, 1080
     * px times 0.2 gives a 216 px item.
     */
    private float widthRatio = 0.2F;

    /**
     * Only the value 2 selects two columns; SayHiUtils.getSpanCount turns any other value into 3.
     */
    private int columnCount = 3;

    /**
     * The color strings are parsed with Color.parseColor when styles are applied, so a malformed
     * value throws IllegalArgumentException at that point.
     */
    private String titleColor = "#FFFFFF";

    private String descColor = "#FFFFFF";

    private String contentColor = "#FFFFFF";

    private String cardBgColor = "#FFFFFF";

    /**
     * When true, applyRounding adds a white 3 dp border to avatars.
     */
    private boolean roundEnabled;

    /**
     * In dp; applyCardStyle applies it only when it is above zero, so the default -1 leaves the
     * card's own radius.
     */
    private float cornerRadius = -1.0F;

    private int placeholderResId = -1;

    /**
     * Kotlin-style lateinit access: a missing client fails here with
     * UninitializedPropertyAccessException instead of failing later inside OkHttp.
     */
    public final OkHttpClient getHttpClient() {
        OkHttpClient client = this.httpClient;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("HttpClient");
        }
        return client;
    }

    public final void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public final int getDisplayMode() {
        return displayMode;
    }

    public final int getBgResId() {
        return bgResId;
    }

    public final void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final float getWidthRatio() {
        return widthRatio;
    }

    public final void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public final String getTitleColor() {
        return titleColor;
    }

    public final void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public final String getDescColor() {
        return descColor;
    }

    public final void setDescColor(String descColor) {
        this.descColor = descColor;
    }

    public final String getContentColor() {
        return contentColor;
    }

    public final void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public final String getCardBgColor() {
        return cardBgColor;
    }

    public final void setCardBgColor(String cardBgColor) {
        this.cardBgColor = cardBgColor;
    }

    public final boolean isRoundEnabled() {
        return roundEnabled;
    }

    public final void setRoundEnabled(boolean roundEnabled) {
        this.roundEnabled = roundEnabled;
    }

    public final float getCornerRadius() {
        return cornerRadius;
    }

    public final int getPlaceholderResId() {
        return placeholderResId;
    }

    public final void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    // The same factory for Kotlin callers, which reach statics only by the class name.
    public static Function0<SayHiConfig> create(Function1<? super SayHiConfig, Unit> config) {
        return Companion.create(config);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Configuration is deferred: nothing is built until the returned function is invoked, and
         * every invocation runs config on a fresh object.
         */
        public final Function0<SayHiConfig> create(Function1<? super SayHiConfig, Unit> config) {
            return () -> {
                SayHiConfig sayHiConfig = new SayHiConfig();
                config.invoke(sayHiConfig);
                return sayHiConfig;
            };
        }
    }
}
