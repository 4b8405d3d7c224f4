/*
 * Creates the native image view behind a Flutter platform view; creation arguments arrive decoded
 * by the standard message codec and are cast to a string-keyed map before being handed to
 * NativeImageView.
 */
package cn.com.pc.auto.x.view;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class ImageViewFactory extends PlatformViewFactory {

    public ImageViewFactory() {
        super(StandardMessageCodec.INSTANCE);

    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Map<String, Object> params = (Map<String, Object>) args;
        return new NativeImageView(context, viewId, params);
    }
}
