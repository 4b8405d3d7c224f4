/*
 * Wraps a single Android ImageView that shows a fixed app image at its natural size, centered, for
 * embedding in Flutter; the view is created once in the constructor and returned by every getView
 * call.
 */
package cn.com.pc.auto.x.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.pc.auto.x.R;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class NativeImageView implements PlatformView {

    private final ImageView imageView;

    public NativeImageView(Context context, int id, Map<String, Object> params) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);//不缩放图片
        imageView.setImageResource(R.mipmap.welcome);
    }


    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void dispose() {

    }
}
