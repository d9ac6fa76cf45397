/*
 * Opens one third-party login page in a WebView inside a dialog. The page is loaded from the
 * backend base address plus the subclass's path. The page's script can call the JSPassport object
 * exposed as "sdk", which is built with the subclass's login type.
 */
package com.lormebex.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.util.ResUtils;
import com.lormebex.sdk.web.JSPassport;

/**
 * Shows the backend's login page of one third-party login; the page hands the token to the "sdk"
 * object.
 */
public class WebLoginDialog extends DialogFragment {
    private final String path;
    private final int type;

    /**
     * Protected, so only subclasses choose the path and type; their public no-argument
     * constructors are what the framework needs to recreate the dialog.
     */
    protected WebLoginDialog(String path, int type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(ResUtils.getLayout(getActivity(), "fragment_web"), container, false);
        WebView webView = (WebView) v.findViewById(ResUtils.getId(getActivity(), "mycard_web"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSPassport(getActivity(), type), "sdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished page load, including redirects, so the spinner
                // stays hidden afterwards.
                v.findViewById(ResUtils.getId(getActivity(), "loading_prog")).setVisibility(View.GONE);
            }
        });
        // The base address and path are joined with no separator added, so any slash has to come
        // from one of them.
        webView.loadUrl(DefaultRestClient.baseUri + path);
        return v;
    }
}
