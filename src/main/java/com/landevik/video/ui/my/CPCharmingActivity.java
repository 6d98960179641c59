/*
 * Runs a payment page for one pay channel inside a WebView and then confirms the result with that
 * channel. onCreate resolves the channel from the pay_type extra and builds the WebView. The
 * WebView clients watch navigations, and for the PAY_MYCARD type also page titles, for a result
 * URL the channel accepts. A match shows the progress bar and, two seconds later, queries the
 * order named by the tradeNo extra; the callback records payChecked and paid, posts a bus event
 * and closes the screen for most types. Non-web links are handed to other apps, and back presses
 * walk the page history first.
 */
package com.landevik.video.ui.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.pay.BasePayChannel;
import com.landevik.video.pay.PayCallback;
import com.landevik.video.pay.PayChannel;
import com.landevik.video.pay.PayChannelRegistry;
import com.landevik.video.ui.BaseActivity;
import com.video.charming.R;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class CPCharmingActivity extends BaseActivity {

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts the screen with the three extras that onCreate and queryPayStatus read. Each
         * argument is checked first, so a null throws before any Intent is built.
         */
        public final void start(Context context, String txnId, String url, String payType) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(txnId, "txnId");
            Intrinsics.checkParameterIsNotNull(url, "Url");
            Intrinsics.checkParameterIsNotNull(payType, "payType");
            context.startActivity(new Intent(context, CPCharmingActivity.class)
                    .putExtra("url", url)
                    .putExtra("pay_type", payType)
                    .putExtra("tradeNo", txnId));
        }
    }

    public final class CPWebViewClient extends WebViewClient {
        public CPWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(url, "url");

            if (!StringsKt.startsWith(url, "http:", false)
                    && !StringsKt.startsWith(url, "https:", false)) {
                openUrlExternal(CPCharmingActivity.this, url);
                return true;
            } else {
                // Web links always return false, so the WebView loads them itself. A link the
                // channel recognises as a result URL also schedules the status check, which then
                // runs while that page loads.
                if (getPayInterface(CPCharmingActivity.this).isValidResultUrl(url)) {
                    scheduleStatusCheck();
                }

                return false;
            }
        }
    }

    public final class CPWebChromeClient extends WebChromeClient {
        public CPWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // mycard使用title来返回结果
            if (Intrinsics.areEqual("PAY_MYCARD", payType)) {
                if (isFinishing()) {
                    return;
                }
                if (title != null && getPayInterface(CPCharmingActivity.this).isValidResultUrl(title)) {
                    scheduleStatusCheck();
                }
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }


    /**
     * payChecked turns true once either order-query callback has run. paid turns true only on a
     * confirmed success, and it decides whether onDestroy posts event 8.
     */
    private boolean payChecked;
    private boolean paid;
    private WebView webView;
    private PayChannel payInterface;

    private String pageUrl = "";
    private String payType = "";


    public CPCharmingActivity() {
        new ArrayList<String>();
    }

    /**
     * Settings and both clients are applied before loadUrl, so the first page already runs with
     * JavaScript, DOM storage and cookies enabled and its navigations are intercepted. The cache
     * is cleared on each creation. Third-party cookie acceptance exists only from Lollipop, hence
     * the version check. The view is added to the layout's container, so setContentView must have
     * run first.
     */
    private final WebView createWebView(String pageUrl) {
        WebView createdView = new WebView(this);
        createdView.clearCache(true);
        createdView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(createdView, true);
        }

        createdView.getSettings().setLoadsImagesAutomatically(true);
        createdView.getSettings().setLoadWithOverviewMode(true);
        createdView.getSettings().setJavaScriptEnabled(true);
        createdView.getSettings().setSupportZoom(false);
        createdView.getSettings().setBuiltInZoomControls(false);
        createdView.getSettings().setUseWideViewPort(true);
        createdView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        createdView.setWebChromeClient(new CPCharmingActivity.CPWebChromeClient());
        createdView.setWebViewClient(new CPCharmingActivity.CPWebViewClient());
        createdView.loadUrl(pageUrl);

        createdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        FrameLayout container = (FrameLayout) findCachedView(R.id.container);
        container.addView(createdView);

        return createdView;
    }




    private final void launchUrl(String url) {
        String packageName = null;

        try {
            Intent intent;
            if (StringsKt.startsWith(url, "intent://", false)) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                Intrinsics.checkExpressionValueIsNotNull(intent, "Intent.parseUri(url, Intent.URI_INTENT_SCHEME)");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                packageName = intent.getPackage();
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();

            if (packageName != null) {
                this.openMarket(packageName);
            } else {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Tries the market: scheme first. If no app handles it, the same package id is opened as a web
     * store page.
     */
    private final void openMarket(String packageName) {
        try {
            this.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))));
        } catch (Exception e) {
            this.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))));
        }
    }


    /**
     * Needs the tradeNo extra and a resolved channel. A missing trade number throws
     * NullPointerException and an unset channel throws, both before any query starts. Both
     * callbacks set payChecked and hide the progress bar, and only success sets paid, posts event
     * 4 and shows the success toast. Every type but PAY_MYCARD then closes the screen. PAY_MYCARD
     * stays open, so onBackPressed lets the user leave once payChecked is set.
     */
    private final void queryPayStatus() {
        String tradeNo = getIntent().getStringExtra("tradeNo");
        if (tradeNo != null) {

            PayChannel payChannel = this.payInterface;
            if (payChannel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mPayInterface");
                throw null;
            }

            payChannel.queryOrder(tradeNo, new PayCallback() {
                @Override
                public void onSuccess() {
                    payChecked = true;
                    ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progress_bar);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_bar");
                    progressBar.setVisibility(View.GONE);
                    paid = true;

                    BusRegistry.post(4);
                    showToastRes(R.string.meet_pay_success);
                    if (!Intrinsics.areEqual("PAY_MYCARD", payType)) {
                        finish();
                    }
                }

                @Override
                public void onFailure() {
                    payChecked = true;
                    ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progress_bar);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_bar");
                    progressBar.setVisibility(View.GONE);
                    showToastRes(R.string.meet_pay_check_error);
                    if (!Intrinsics.areEqual("PAY_MYCARD", payType)) {
                        finish();
                    }
                }
            });
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }


    /**
     * Map from view id to View, created on first use by findCachedView.
     */
    private HashMap viewCache;

    @Override
    public void onBackPressed() {
        // For PAY_MYCARD, back is ignored while the progress bar shows a query in flight. Once the
        // query has answered, back leaves the screen at once instead of walking the page history.
        if (Intrinsics.areEqual("PAY_MYCARD", this.payType)) {
            ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_bar);
            Intrinsics.checkExpressionValueIsNotNull(progressBar, "progress_bar");
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            if (this.payChecked) {
                super.onBackPressed();
                return;
            }
        }

        WebView currentWebView = this.webView;
        if (currentWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mWebView");
            throw null;
        }

        // Going back in the history also hides the success overlay and clears the status text, so
        // no earlier result stays shown over the previous page.
        if (currentWebView.canGoBack()) {
            FrameLayout successLayout = (FrameLayout) this.findCachedView(R.id.success);
            Intrinsics.checkExpressionValueIsNotNull(successLayout, "success");
            successLayout.setVisibility(View.GONE);
            TextView statusView = (TextView) this.findCachedView(R.id.tv_status);
            Intrinsics.checkExpressionValueIsNotNull(statusView, "tv_status");
            statusView.setText("");
            currentWebView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(this, true);
        setContentView(R.layout.activity_cp_web);
        // A missing url or pay_type becomes an empty string. An empty pay_type, or one with no
        // registered channel, finishes the screen before the WebView is created, so webView and
        // payInterface stay unset in that case.
        String extra = this.getIntent().getStringExtra("url");
        if (extra == null) {
            extra = "";
        }

        this.pageUrl = extra;
        this.getIntent().getStringExtra("tradeNo");
        extra = this.getIntent().getStringExtra("pay_type");
        if (extra == null) {
            extra = "";
        }

        this.payType = extra;
        if (TextUtils.isEmpty(this.payType)) {
            this.finish();
        } else {
            BasePayChannel channel = PayChannelRegistry.INSTANCE.getChannel(this.payType);
            if (channel == null) {
                this.finish();
                return;
            }
            this.payInterface = channel;
            webView = this.createWebView(this.pageUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // Views are detached before the WebView is destroyed. Event 8 is posted whenever the
        // screen closes without a confirmed payment, including early finishes from onCreate.
        FrameLayout container = (FrameLayout) this.findCachedView(R.id.container);
        container.removeAllViews();
        if (this.webView != null) {
            this.webView.destroy();
        }
        if (!this.paid) {
            BusRegistry.post(8);
        }

        super.onDestroy();
    }

    /**
     * Looks each id up once with findViewById and then serves it from the map. A null result is
     * stored too but reads back as null, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Shows the progress bar, then runs queryPayStatus 2000 ms later on the WebView's message
     * queue. It throws if webView was never set. Each call posts its own query, so two matching
     * navigations produce two queries.
     */
    public final void scheduleStatusCheck() {
        ProgressBar progressBar = (ProgressBar) this.findCachedView(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        WebView currentWebView = this.webView;
        if (currentWebView != null) {
            currentWebView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    CPCharmingActivity.checkPayStatus(CPCharmingActivity.this);
                }
            }, 2000L);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mWebView");
            throw null;
        }
    }

    /**
     * Static entry points to private members; the nested WebView clients and the delayed Runnable
     * call them with the enclosing activity.
     */
    public static final void openUrlExternal(CPCharmingActivity activity, String url) {
        activity.launchUrl(url);
    }

    public static final void checkPayStatus(CPCharmingActivity activity) {
        activity.queryPayStatus();
    }

    public static final void setPayChecked(CPCharmingActivity activity, boolean value) {
        activity.payChecked = value;
    }

    /**
     * Throws rather than returning null when onCreate never resolved a channel, so a client
     * callback after an early finish fails here.
     */
    public static final PayChannel getPayInterface(CPCharmingActivity activity) {
        PayChannel payChannel = activity.payInterface;
        if (payChannel != null) {
            return payChannel;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mPayInterface");
            throw null;
        }
    }

    public static final void setPaid(CPCharmingActivity activity, boolean value) {
        activity.paid = value;
    }

    public static final String getPayType(CPCharmingActivity activity) {
        return activity.payType;
    }

    public static final void showMessage(CPCharmingActivity activity, int messageId) {
        activity.showToastRes(messageId);
    }
    /**
     * Shared Companion instance that exposes start to callers.
     */
    public static final CPCharmingActivity.Companion Companion = new CPCharmingActivity.Companion(null);
}
