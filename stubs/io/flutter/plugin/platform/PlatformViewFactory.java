// Stand-in for Flutter's PlatformViewFactory: the engine is a host that is not served.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        // Messages pass as Java objects here, so the codec is not used.
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
