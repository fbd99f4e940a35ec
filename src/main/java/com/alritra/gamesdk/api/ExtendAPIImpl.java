/*
 * Eager singleton implementing the empty ExtendAPI interface; it holds no state.
 */
package com.alritra.gamesdk.api;

public class ExtendAPIImpl implements ExtendAPI {
    private static final ExtendAPIImpl ins = new ExtendAPIImpl();

    public static ExtendAPIImpl getIns() {
        return ins;
    }
}
