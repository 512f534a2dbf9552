/*
 * Stand-in for the outside library com.belrarix.webhybridlib (no registry serves it): only the
 * members the app calls. Registers the page's "jsBridge" object; jsBridge.callHandler(name[, data])
 * runs the handler of that name on the view's thread.
 */
package com.belrarix.webhybridlib.webbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class BaseWrapperBridge {

    public static final String JS_OBJECT_NAME = "jsBridge";

    private final WebView mWebView;
    private final BridgeInterface mBridgeInterface;

    public BaseWrapperBridge(WebView webView, BridgeInterface bridgeInterface) {
        mWebView = webView;
        mBridgeInterface = bridgeInterface;
        webView.addJavascriptInterface(this, JS_OBJECT_NAME);
    }

    @JavascriptInterface
    public void callHandler(String name) {
        callHandler(name, null);
    }

    @JavascriptInterface
    public void callHandler(String name, final String data) {
        final BridgeInterface.Handler handler = mBridgeInterface.getHandler(name);
        if (handler != null) {
            // The page calls from the JavaScript thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    handler.handle(data);
                }
            });
        }
    }

    public void onDestroy() {
        mWebView.removeJavascriptInterface(JS_OBJECT_NAME);
    }
}
