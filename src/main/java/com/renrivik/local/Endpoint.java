/*
 * Static helpers: decode turns Base64 text into a UTF-8 string, and trace logs messages under the
 * NEXUS_LOCAL tag.
 */
package com.renrivik.local;

import android.util.Base64;
import android.util.Log;

public final class Endpoint {

    public static String decode(String b64) {
        try {
            byte[] raw = Base64.decode(b64, Base64.DEFAULT);
            return new String(raw, "UTF-8");
        } catch (Throwable t) {
            // The generic cast lets any checked exception from decoding escape unwrapped;
            // sneakyThrow never returns normally.
            throw sneakyThrow(t);
        }
    }

    public static void trace(String msg) {
        Log.i("NEXUS_LOCAL", msg);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
