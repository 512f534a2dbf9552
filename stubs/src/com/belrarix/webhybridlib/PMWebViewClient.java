/*
 * Stand-in for the outside library com.belrarix.webhybridlib (no registry serves it): only the
 * members the app calls. The client serves the requests of each registered protocol's scheme.
 */
package com.belrarix.webhybridlib;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class PMWebViewClient extends WebViewClient {

    private final List<PMProtocol> mProtocols = new ArrayList<PMProtocol>();

    public void addProtocol(PMProtocol protocol) {
        mProtocols.add(protocol);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Uri uri = Uri.parse(url);
        for (PMProtocol protocol : mProtocols) {
            if (protocol.getScheme().equalsIgnoreCase(uri.getScheme())) {
                return protocol.getResponse(uri);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
}
