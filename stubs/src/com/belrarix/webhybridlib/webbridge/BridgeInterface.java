/*
 * Stand-in for the outside library com.belrarix.webhybridlib (no registry serves it): only the
 * members the app calls. Holds the Java handlers that the page calls by name.
 */
package com.belrarix.webhybridlib.webbridge;

import java.util.HashMap;
import java.util.Map;

public abstract class BridgeInterface {

    public interface Handler {
        void handle(String data);
    }

    private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();

    protected void registerHandler(String name, Handler handler) {
        mHandlers.put(name, handler);
    }

    Handler getHandler(String name) {
        return mHandlers.get(name);
    }
}
