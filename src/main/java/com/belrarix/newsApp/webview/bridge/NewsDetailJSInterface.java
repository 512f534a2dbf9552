/*
 * Registers four named handlers with the bridge, and each one forwards a page call to a
 * NewsDetailWebProvider. The provider is captured at construction, so every later call from the
 * page reaches that same object.
 */
package com.belrarix.newsApp.webview.bridge;

import com.belrarix.webhybridlib.webbridge.BridgeInterface;

/**
 * Handlers que la plantilla news_detail llama con jsBridge.callHandler(nombre[, dato]).
 */
public class NewsDetailJSInterface extends BridgeInterface {

    /**
     * Implemented by the screen that hosts the article page; its methods run whenever the page
     * calls the handler with the matching name.
     */
    public interface NewsDetailWebProvider {
        void onPrimaryMultimediaClick();
        void onSecondaryMultimediaClick();
        void launchYoutube(String videoId);
        void shareItem(String itemId);
    }

    public NewsDetailJSInterface(final NewsDetailWebProvider provider) {
        // The data sent with the two multimedia clicks is ignored; only the name of the handler
        // matters.
        registerHandler("onPrimaryMultimediaClick", new Handler() {
            @Override
            public void handle(String data) {
                provider.onPrimaryMultimediaClick();
            }
        });
        registerHandler("onSecondaryMultimediaClick", new Handler() {
            @Override
            public void handle(String data) {
                provider.onSecondaryMultimediaClick();
            }
        });
        registerHandler("launchYoutube", new Handler() {
            @Override
            public void handle(String data) {
                // The page's argument is passed on as the video id, unchanged and unchecked.
                provider.launchYoutube(data);
            }
        });
        registerHandler("shareItem", new Handler() {
            @Override
            public void handle(String data) {
                // The argument is taken as the item id to share.
                provider.shareItem(data);
            }
        });
    }
}
