/*
 * Hosts the Flutter root page "/" in a FlutterBoost container and passes notification taps on to
 * Dart. Push links come either from the "url" extra or from "rong" scheme deep links. Both kinds
 * end up in realHandlePushData, which sends them through ChannelCommon.eventCommonSink when the
 * Dart listener is attached, and otherwise parks them in PushData.clickData. onCreate and
 * onNewIntent run the same two handlers, so a cold start and a tap while the app is running follow
 * one path. The class also registers the channel and the "splashImageView" view factory on the
 * engine, and on destroy it closes the permission hint.
 */
package cn.com.pc.auto.x;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.pc.auto.x.channel.ChannelCommon;
import cn.com.pc.auto.x.channel.PushData;
import cn.com.pc.auto.x.view.ImageViewFactory;

import com.idlefish.flutterboost.FlutterBoostUtils;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONObject;

public class MainActivity extends FlutterBoostActivity {

    private String uniqueId;

    @Override
    public String getUniqueId() {
        // The id is built lazily, once, from getUrl() ("/"), and then cached, so FlutterBoost sees
        // the same id for this container for its whole life.
        if (uniqueId == null) {
            uniqueId = FlutterBoostUtils.createUniqueId(getUrl());
        }
        return uniqueId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // A launcher tap (MAIN plus LAUNCHER) that creates a second instance on top of an existing
        // task finishes at once, so the existing stack comes forward; push handling is skipped for
        // that instance.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                if (!isFinishing()) {
                    finish();
                }
                return;
            }
        }

        handlePushData(getIntent());
        handleIMPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //处理Push数据
        handlePushData(intent);
        //处理融云IM推送
        handleIMPush(intent);
    }

    void handlePushData(Intent intent) {
        String url = intent.getStringExtra("url");
        realHandlePushData(url);
    }

    void realHandlePushData(String url) {
        // A null or empty url is ignored. Before the Dart side has a sink, only the latest url is
        // kept, because a later push overwrites PushData.clickData.
        if (!TextUtils.isEmpty(url)) {
            if (ChannelCommon.eventCommonSink != null) {
                ChannelCommon.eventCommonSink.success(url);
            } else {
                PushData.clickData = url;
            }
        }
    }

    // 处理 IM push
    void handleIMPush(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !"rong".equals(uri.getScheme())) {
            return;
        }
        // 仅处理来自推送的链接
        if (uri.getQueryParameter("isFromPush") == null || !uri.getQueryParameter("isFromPush").equals("true")) {
            return;
        }

        String targetId = uri.getQueryParameter("targetId");
        // Fallback: the "options" extra is JSON whose "rc" entry is itself a JSON string holding
        // "fromUserId". Any failure to parse or find these is caught, and the push is dropped.
        if (TextUtils.isEmpty(targetId)) {
            // 尝试在options里面查找
            String options = intent.getStringExtra("options");
            try {
                JSONObject root = new JSONObject(options);
                if (root.has("rc")) {
                    root = new JSONObject(root.getString("rc"));
                    targetId = root.getString("fromUserId");
                    realHandlePush(targetId);
                }
            }catch(Exception e){

            }
        } else {
            realHandlePush(targetId);
        }
    }

    private void realHandlePush(String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            realHandlePushData(String.format("{\"sf_link_url\": \"%s\"}", String.format("geeknev://detail?contentType=chatPage&id=%s", targetId)));
        }
    }


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // 注册类插件
        ChannelCommon.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger());
        flutterEngine.getPlatformViewsController().getRegistry()
                .registerViewFactory("splashImageView", new ImageViewFactory());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also drops the cached popup, which holds a reference to this activity.
        PermissionManager.dismissPermissionPop(true);
        // The flag is reset before the process exit is attempted.
        if (AutoXApp.isKillApp) {
            AutoXApp.isKillApp = false;
            try {
                System.exit(0);
            } catch (Throwable e) {

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the pending Dart result is answered.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getUrl() {
        return "/";
    }
}
