/*
 * Shows a payment page for one pay channel in a WebView and intercepts every navigation itself. A
 * URL the channel accepts as a result shows the status overlay and queries the order named by the
 * merTransNo extra. Any other URL is loaded back into the same WebView. The query callbacks close
 * the screen, and onDestroy posts event 8 unless the payment was confirmed.
 */
package com.landevik.video.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.pay.PayCallback;
import com.landevik.video.pay.PayChannel;
import com.landevik.video.pay.PayChannelRegistry;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.utils.LogUtils;
import com.landevik.video.utils.webcontext.ConfigurationContextHelper;
import com.video.charming.R;

public class DPCharmingActivity extends BaseActivity {

    private String payType = "";
    private String pageUrl = "";
    private WebView webView;
    private FrameLayout container;
    private PayChannel payInterface;
    private boolean paid;

    private View successView;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * These extras must match the keys that onCreate and showSuccess read: url, pay_type and
     * merTransNo.
     */
    public static void start(Context context, String merTransNo, String url, String type) {
        context.startActivity(new Intent(context, DPCharmingActivity.class)
                .putExtra("url", url)
                .putExtra("pay_type", type)
                .putExtra("merTransNo", merTransNo));
    }


    private WebViewClient webViewClient = new WebViewClient() {

        // Always returns true, so the WebView never navigates on its own. Non-result URLs are
        // loaded explicitly with loadUrl, and a result URL is never loaded at all.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("DPActivity", "shouldOverrideUrlLoading -> " + url);
            if (payInterface.isValidResultUrl(url)) {
                if (payInterface.isValidResultUrl(url)) {
                    showSuccess();
                } else {
                    showFailed();
                }
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.e("DPActivity","onReceivedError -> " + request.getUrl().toString());
        }
    };


    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    };

    private void showFailed() {
        successView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.meet_pay_failed);
    }

    /**
     * Shows the overlay with the success text before the order is confirmed, then asks the
     * channel. Both callbacks hide the progress bar and finish the screen. Only onSuccess sets
     * paid and posts event 4, so after a failed check onDestroy posts event 8.
     */
    private void showSuccess() {
        successView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.meet_pay_success);

        progressBar.setVisibility(View.VISIBLE);
        String txnId = getIntent().getStringExtra("merTransNo");
        payInterface.queryOrder(txnId, new PayCallback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                paid = true;
                BusRegistry.post(4);
                showToastRes(R.string.meet_pay_success);
                DPCharmingActivity.this.finish();
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
                showToastRes(R.string.meet_pay_check_error);
                DPCharmingActivity.this.finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Stepping back in the history also hides the overlay and clears the status text, so an
        // earlier result is not left over the previous page.
        if (webView != null && webView.canGoBack()) {
            successView.setVisibility(View.GONE);
            statusText.setText("");
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(this, true);
        setContentView(R.layout.activity_dp_web);
        successView = findViewById(R.id.success);
        statusText = findViewById(R.id.tv_status);
        progressBar = findViewById(R.id.progress_bar);
        container = findViewById(R.id.container);
        // The views are looked up before the WebView exists. The WebView is built on the context
        // returned by ConfigurationContextHelper.wrapConfiguration, not on the activity itself.
        webView = new WebView(ConfigurationContextHelper.wrapConfiguration(this));
        container.addView(webView);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        // Removes these named JavaScript interfaces before the first page loads, so they are not
        // present for that page.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);


        // The channel is resolved only after the WebView is set up. With no matching channel the
        // screen finishes without loading a page, and onDestroy still runs its cleanup.
        payType = getIntent().getStringExtra("pay_type");
        payInterface = PayChannelRegistry.INSTANCE.getChannel(payType);
        if (payInterface == null) {
            finish();
            return;
        }

        pageUrl = getIntent().getStringExtra("url");
        webView.loadUrl(pageUrl);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and cleared first, then the container is emptied. Event 8 is
        // posted whenever no order was confirmed.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (container != null) {
            container.removeAllViews();
        }

        if(!paid){
            BusRegistry.post(8);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the WebView is paused and resumed along with the
        // screen.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
