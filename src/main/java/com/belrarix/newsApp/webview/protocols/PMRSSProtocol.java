package com.belrarix.newsApp.webview.protocols;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.belrarix.newsApp.utils.Utils;
import com.belrarix.webhybridlib.PMProtocol;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Sirve a la página las imágenes de la caché de la app (Utils.getExternalAppPath() + "images/" + hash).
 */
public class PMRSSProtocol implements PMProtocol {

    private static final String SCHEME = "pmrss";
    private static final String IMAGES = "images";

    public static String buildUriForImage(String imageUrl) {
        // The name is String.hashCode of the full URL, so it can be negative (for example
        // "-1234"). A cache file must be named with that same number for getResponse to find it.
        return SCHEME + "://" + IMAGES + "/" + imageUrl.hashCode();
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public WebResourceResponse getResponse(Uri uri) {
        // URIs with any host other than "images" get null.
        if (!IMAGES.equals(uri.getHost()))
            return null;

        try {
            return new WebResourceResponse("image/*", null,
                    new FileInputStream(Utils.getExternalAppPath() + IMAGES + "/" + uri.getLastPathSegment()));
        } catch (FileNotFoundException e) {
            // An image that is not in the cache also gives null.
            return null;
        }
    }
}
