/*
 * Static helpers that turn the dialog's SayHiConfig into item sizes, grid spacing, colors,
 * rounding, window attributes and background views, plus JSON parsing and event reporting. The
 * config is taken once from the sayHiDialog factory in BabyPageConfigs on first access and cached
 * for the process. Item width and height, and the shared RoundingParams, are also computed lazily
 * on first use and then never recomputed. Because of this, later changes to the screen or the
 * factory do not affect them.
 */
package com.landevik.video.module.sayhi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.babypage.BabyPageConfigs;
import com.landevik.video.utils.view.ViewVisibility;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class SayHiUtils {

    /**
     * The factory's result is cast, so it must return a SayHiConfig.
     */
    private static final Lazy<SayHiConfig> config = LazyKt.lazy(
            () -> (SayHiConfig) BabyPageConfigs.getConfig().getSayHiDialog().invoke());

    /**
     * Two columns: a short screen uses 20% of the screen height, and any other screen uses 36% of
     * the width (1080 × 0.36 = 388.8, truncated to 388). Three columns uses the configured
     * widthRatio instead.
     */
    private static final Lazy<Integer> itemWidth = LazyKt.lazy(() -> {
        int width;
        if (getSpanCount() == 2) {
            double size;
            double ratio;
            if (ScreenUtils.isShortScreen()) {
                size = ScreenUtils.getScreenHeight();
                ratio = 0.2;
            } else {
                size = ScreenUtils.getScreenWidth(getAppContext());
                ratio = 0.36;
            }
            width = (int) (size * ratio);
        } else {
            width = (int) (ScreenUtils.getScreenWidth(getAppContext()) * getConfig().getWidthRatio());
        }
        return width;
    });

    // Items are square.
    private static final Lazy<Integer> itemHeight = LazyKt.lazy(() -> getItemWidth());

    /**
     * A single instance is shared by every avatar, with 10 dp corners.
     */
    private static final Lazy<RoundingParams> roundingParams = LazyKt.lazy(() -> {
        RoundingParams params = RoundingParams.fromCornersRadius(ScreenUtils.dp2px(getAppContext(), 10));
        params.setRoundAsCircle(false);
        return params;
    });

    public static Context getAppContext() {
        return MeetCharmingApp.get();
    }

    public static SayHiConfig getConfig() {
        return config.getValue();
    }

    // The say-hi list's address; a run or test points it at its own server.
    public static String recListUrl = "https://live.sayhi.example/cu/user/recList";

    public static String getRecListUrl() {
        return recListUrl;
    }

    /**
     * Returns 2 only for a configured column count of exactly 2; 1, 3 or 4 all give 3.
     */
    public static int getSpanCount() {
        return getConfig().getColumnCount() != 2 ? 3 : 2;
    }

    public static int getColumnCount() {
        return getSpanCount();
    }

    public static int getItemWidth() {
        return itemWidth.getValue();
    }

    public static int getItemHeight() {
        return itemHeight.getValue();
    }

    public static int getPlaceholderResId() {
        return getConfig().getPlaceholderResId();
    }

    public static RoundingParams getRoundingParams() {
        return roundingParams.getValue();
    }

    /**
     * Position 1 means bottom; any other value, including the default 2, means top. Only the
     * chosen supplier is invoked, so the other button is never built.
     */
    public static View chooseCloseButton(Function0<? extends View> topCloseBtn, Function0<? extends View> bottomCloseBtn) {
        return getConfig().getPosition() == 1 ? bottomCloseBtn.invoke() : topCloseBtn.invoke();
    }

    /**
     * A transparent window background lets the dialog's own layout show, with a 70% dim behind it;
     * the window is sized to the full display in pixels.
     */
    public static void setupWindow(Context context, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        params.dimAmount = 0.7F;
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        window.setAttributes(params);
    }

    /**
     * Three columns: the middle column (position % 3 == 1) gets half the space on both sides, the
     * first column gets half on the right plus a full bottom gap, and the last gets half on the
     * left. With space 20, position 4 gets left 10 and right 10. Two columns: row 0 gets a half
     * gap below it and later rows a half gap above, so rows end up a full space apart; even
     * positions get a right half and odd positions a left half.
     */
    public static void setItemOffsets(Rect outRect, int position, int space) {
        if (getSpanCount() == 3) {
            if (position % 3 == 1) {
                outRect.left = space / 2;
                outRect.right = space / 2;
            } else if (position % 3 == 0) {
                outRect.right = space / 2;
                outRect.bottom = space;
            } else {
                outRect.left = space / 2;
            }
        } else {
            if (position == 0 || position == 1) {
                outRect.bottom = space / 2;
            } else {
                outRect.top = space / 2;
            }
            if (position % 2 == 0) {
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
        }
    }

    /**
     * Items are square, since the height comes from the width.
     */
    public static void applySize(ViewGroup.LayoutParams layoutParams) {
        layoutParams.width = getItemWidth();
        layoutParams.height = getItemHeight();
    }

    public static void applyTextColors(TextView titleView, TextView descView) {
        titleView.setTextColor(Color.parseColor(getConfig().getTitleColor()));
        descView.setTextColor(Color.parseColor(getConfig().getDescColor()));
    }

    /**
     * The radius is converted from dp to pixels; for example, 8 dp at density 3 gives 24 px.
     */
    public static void applyCardStyle(RoundCornerCardView view, TextView content) {
        view.setCardBackgroundColor(Color.parseColor(getConfig().getCardBgColor()));
        content.setTextColor(Color.parseColor(getConfig().getContentColor()));

        float radius = getConfig().getCornerRadius();
        if (radius > 0) {
            float customRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    radius,
                    view.getResources().getDisplayMetrics()
            );
            view.setCustomRadius(customRadius);
        }
    }

    /**
     * The border is set on the shared RoundingParams, so once it has been applied it stays on that
     * object for every later image.
     */
    public static void applyRounding(SimpleDraweeView imageView) {
        if (getConfig().isRoundEnabled()) {
            getRoundingParams().setBorder(
                    Color.WHITE,
                    ScreenUtils.dp2px(getAppContext(), 3)
            );
        }
        imageView.getHierarchy().setRoundingParams(getRoundingParams());
    }

    /**
     * A new Gson is created per call; malformed JSON throws JsonSyntaxException.
     */
    public static <R> R fromJson(String jsonString, Class<R> clazz) {
        return new Gson().fromJson(jsonString, clazz);
    }

    /**
     * Builds a full-size FrameLayout holding the configured background resource. In page mode (2)
     * the frame replaces fullscreenBg in its parent. Otherwise the resource goes into a
     * top-aligned ImageView inside the frame, and the frame is added to cardBg, which is then
     * shown.
     */
    public static void wrapBackground(Context context, View fullscreenBg, CardView cardBg) {
        Context viewContext = fullscreenBg.getContext();
        FrameLayout frameLayout = new FrameLayout(viewContext);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        if (getConfig().getDisplayMode() == 2) {
            frameLayout.setBackgroundResource(getConfig().getBgResId());
        } else {
            ImageView view = new ImageView(viewContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);
            view.setBackgroundResource(getConfig().getBgResId());
            frameLayout.addView(view);
        }

        if (getConfig().getDisplayMode() == 2) {
            // Replace the fullscreen background view with the new layout in place.
            ViewGroup viewGroup = (ViewGroup) fullscreenBg.getParent();
            if (viewGroup != null) {
                // The index is read before removal so the frame takes the old view's slot, with
                // the old view's layout params when it has them.
                int pos = viewGroup.indexOfChild(fullscreenBg);
                viewGroup.removeViewInLayout(fullscreenBg);
                ViewGroup.LayoutParams layoutParams = fullscreenBg.getLayoutParams();
                if (layoutParams != null) {
                    viewGroup.addView(frameLayout, pos, layoutParams);
                } else {
                    viewGroup.addView(frameLayout, pos);
                }
            }
        } else {
            cardBg.addView(frameLayout);
            ViewVisibility.show(cardBg);
        }
    }

    /**
     * Each report sends an empty parameter map; only the event name differs.
     */
    public static void reportCancel() {
        EventReportKt.reportEvent("ca_sayhi_cancel", new HashMap<>());
    }

    public static void reportClick() {
        EventReportKt.reportEvent("ca_sayhi_click", new HashMap<>());
    }

    public static void reportShow() {
        EventReportKt.reportEvent("ca_sayhi_show", new HashMap<>());
    }
}
