/*
 * Stand-in for the outside library com.belrarix.webhybridlib (no registry serves it): only the
 * members the app calls. A protocol serves the page's requests of its own URL scheme.
 */
package com.belrarix.webhybridlib;

import android.net.Uri;
import android.webkit.WebResourceResponse;

public interface PMProtocol {

    String getScheme();

    /** The answer for a URL of this scheme, or null when there is nothing to serve. */
    WebResourceResponse getResponse(Uri uri);
}
