// Stand-in for FlutterBoost's utilities (not served).
package com.idlefish.flutterboost;

import java.util.UUID;

public class FlutterBoostUtils {
    public static String createUniqueId(String url) {
        return UUID.randomUUID() + "_" + url;
    }
}
