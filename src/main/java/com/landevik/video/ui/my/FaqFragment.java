/*
 * Shows a web page whose URL and title come from the fragment arguments, using the same url and
 * page_title keys that AboutFragment fills. The arguments are read in onCreate. onViewCreated then
 * builds a WebView in the layout's container, loads the URL and sets the title. The WebView is
 * paused, resumed and destroyed with the fragment.
 */
package com.landevik.video.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.ui.BaseMeFragment;
import com.video.charming.R;

import common.ui.statusbar.StatusBarUtils;

public class FaqFragment extends BaseMeFragment {
    private WebView webView;
    private FrameLayout container;
    private String pageTitle= "";
    private String url="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields keep their empty defaults, and missing keys fall back to
        // empty strings the same way.
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            pageTitle = getArguments().getString("page_title", "");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_web_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.setColor(containerActivity, Color.LTGRAY);

        container = view.findViewById(R.id.container);
        // The WebView is built on the application context, not the hosting activity. It gets no
        // WebViewClient, so link handling is left to the WebView's default.
        webView = new WebView(MeetCharmingApp.getAppContext());
        container.addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.loadUrl(url);
        ((TextView)view.findViewById(R.id.tv_title)).setText(pageTitle);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> playDefaultAnim());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The WebView is destroyed and dropped, then the container is
        // emptied. The null checks cover a fragment destroyed before onViewCreated ran.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (container != null) {
            container.removeAllViews();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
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
