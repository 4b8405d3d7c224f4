// Stand-in for FlutterBoost's Flutter container activity (not served), on the FlutterActivity
// stand-in.
package com.idlefish.flutterboost.containers;

import io.flutter.embedding.android.FlutterActivity;

public abstract class FlutterBoostActivity extends FlutterActivity {
    public abstract String getUniqueId();

    public abstract String getUrl();
}
