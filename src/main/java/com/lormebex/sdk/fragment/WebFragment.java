/*
 * Hosts a WebView that loads the URL given in the fragment arguments and exposes a JSPassport
 * object to page scripts as "sdk". Before each in-view navigation and each Back step the bridge is
 * removed and added again only when the target has the same scheme, host and port as the starting
 * URL. Page start and finish show and hide a progress bar.
 */
package com.lormebex.sdk.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.util.ResUtils;
import com.lormebex.sdk.web.JSPassport;

public class WebFragment extends Fragment {

    private WebView webView;

    private final String TAG = "WebFragment";
    String url = "";

    private ProgressBar progressBar;

    private JSPassport passport;

    private WebViewClient webViewClient = new WebViewClient() {

        // Every link loads inside this WebView, and returning true tells the WebView the
        // navigation is handled; the bridge is rebound for the new URL before loading.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // in order to open links in embedded Webview
            bindPassport(view, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            boolean result;
            // Back walks the WebView history while possible, rebinding the bridge for the entry at
            // currentIndex - 1, which is where goBack lands; only with no history left is the key
            // passed to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
                WebBackForwardList history = view.copyBackForwardList();
                int index = history.getCurrentIndex() - 1;
                if (index >= 0 && history.getItemAtIndex(index) != null) {
                    bindPassport(view, history.getItemAtIndex(index).getUrl());
                }
                view.goBack();
                result = true;
            } else {
                result = super.shouldOverrideKeyEvent(view, event);
            }
            return result;
        };

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =
                inflater.inflate(ResUtils.getLayout(getActivity(), "fragment_web"), container, false);
        webView = (WebView) v.findViewById(ResUtils.getId(getActivity(), "mycard_web"));
        progressBar = (ProgressBar) v.findViewById(ResUtils.getId(getActivity(), "loading_prog"));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // url must be set before any navigation, since isSameOrigin compares every target against
        // it; the arguments must carry KEY_URL.
        url = getArguments().getString(UrlConfig.ParamKeys.KEY_URL);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        passport = new JSPassport(getActivity(), 0);
        // Added once up front for the starting page, which by definition has the same origin as
        // url.
        webView.addJavascriptInterface(passport, "sdk");

        webView.loadUrl(url);
    }

    private void bindPassport(WebView view, String target) {
        view.removeJavascriptInterface("sdk");
        if (passport != null && isSameOrigin(target)) {
            view.addJavascriptInterface(passport, "sdk");
        }
    }

    private boolean isSameOrigin(String target) {
        if (target == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri other = Uri.parse(target);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(other.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(other.getScheme())
                && base.getPort() == other.getPort();
    }

}
