/*
 * Connects Flutter to native code. registerWith builds one method channel and two event channels
 * on the given messenger and stores them in static fields, so a later registration replaces an
 * earlier one. onMethodCall picks a native helper by the method name (analytics, upload,
 * permissions, settings pages, badge, restart) and answers through the call's Result, either at
 * once or later from a callback. Event sinks are held while Dart listens: _eventSink carries
 * upload progress, and eventCommonSink first delivers any pending notification-click payload from
 * PushData and then clears it.
 */
package cn.com.pc.auto.x.channel;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import cn.com.pc.auto.x.AutoXApp;
import cn.com.pc.auto.x.MainActivity;
import cn.com.pc.auto.x.PermissionManager;
import cn.com.pc.auto.x.badge.BadgeNumberManager;
import cn.com.pc.auto.x.des.PictureDesEncrypt;
import cn.com.pc.auto.x.download.DownloadHelper;
import cn.com.pc.auto.x.meida.MediaFileViewModel;
import cn.com.pc.auto.x.sensors.SensorsHelper;
import cn.com.pc.auto.x.upload.OssUpload;
import cn.com.pc.auto.x.utils.OAIDUtils;
import cn.com.pc.auto.x.utils.PreferencesUtils;
import cn.com.pc.auto.x.view.CommonDialog;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.rong.imlib.RongCoreClient;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelCommon implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Each channel name must match the name used on the Dart side, or calls and events are never
     * routed here.
     */
    final static String CHANNEL = "channel_common";
    final static String EVENT_CHANNEL = "vod_upload_channel";
    final static String EVENT_COMMON_CHANNEL = "event_common_channel";
    static MethodChannel _channel;
    static EventChannel _eventChannel;
    static EventChannel _eventCommonChannel;
    /**
     * Set only while Dart listens on the upload event channel; while it is null, upload events are
     * dropped.
     */
    static EventChannel.EventSink _eventSink;
    /**
     * Null while Dart is not listening on the common event channel, so anything that sends on it
     * has to check for null first.
     */
    public static EventChannel.EventSink eventCommonSink;
    private static ChannelCommon _plugin = null;

    /**
     * Each call builds a new instance, which re-creates the three static channels and points their
     * handlers at it.
     */
    public static void registerWith(BinaryMessenger messenger) {
        _plugin = new ChannelCommon(messenger);
    }

    ChannelCommon(BinaryMessenger messenger) {
        _channel = new MethodChannel(messenger, CHANNEL);
        _eventChannel = new EventChannel(messenger, EVENT_CHANNEL);
        _eventCommonChannel = new EventChannel(messenger, EVENT_COMMON_CHANNEL);
        _channel.setMethodCallHandler(this);
        _eventChannel.setStreamHandler(this);
        _eventCommonChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // A click that arrived while nobody was listening is sent on the first listen,
                // then cleared so that a later re-listen does not send it again.
                eventCommonSink = events;
                //通知点击
                if (PushData.clickData != null) {
                    eventCommonSink.success(PushData.clickData);
                    PushData.clickData = null;
                }
            }

            @Override
            public void onCancel(Object arguments) {
                eventCommonSink = null;
            }
        });
    }

    /**
     * The switch matches the method name exactly; every branch answers result once, except
     * vodUpload and oaid, which answer later from a callback.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        switch (method) {
            case "vodUpload": {
                String accessKeyId = call.argument("accessKeyId");
                String accessKeySecret = call.argument("accessKeySecret");
                String secretToken = call.argument("secretToken");
                String expireTime = call.argument("expireTime");
                String regionId = call.argument("regionId");                
                String filePath = call.argument("filePath");
                // All six arguments are read as strings, expireTime included; break runs straight
                // after start, so the call stays open until the upload callback answers it.
                OssUpload ossUpload = new OssUpload(accessKeyId, accessKeySecret, secretToken, expireTime, regionId, filePath);
                ossUpload.start(uploadResult -> {
                    // Results containing "method" are sent on the upload event sink, and dropped while
                    // Flutter is not listening. Any other result completes this call, and a Flutter
                    // result may be answered only once.
                    AutoXApp.runAsync(() -> {
                        if (uploadResult.containsKey("method")) {
                            if (_eventSink != null) {
                                _eventSink.success(uploadResult);
                            }
                        } else {
                            result.success(uploadResult);
                        }
                    });
                });
            }
            break;
            case "initSensor":{
                String url = call.argument("serverUrl");
                // Missing flags arrive as null Boolean values, and unboxing them throws
                // NullPointerException before initSensor runs.
                boolean isRelease = call.argument("isRelease");
                boolean enableLog = call.argument("enableLog");
                SensorsHelper.getInstance().initSensor(url,isRelease,enableLog);
                result.success(true);
            }break;
            case "track":{
                // Arguments are positional: [eventName, properties]. A null or empty list skips
                // tracking but still answers true.
                List arguments = (List) call.arguments;
                if (arguments != null && !arguments.isEmpty()){
                    String eventName = (String) arguments.get(0);
                    Map params = (Map) arguments.get(1);
                    // A null properties map becomes a null JSONObject through assertProperties.
                    SensorsHelper.getInstance().track(eventName, assertProperties(params));
                }
                result.success(true);
            }break;
            case "toSystemBrowse": {
                String url = call.argument("url");
                // Answers whether the browser was started.
                boolean opened = false;
                // A null or empty URL answers false without starting anything.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is
                        // called from a context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AutoXApp.gContext.startActivity(intent);
                        opened = true;
                    } catch (Exception e) {
                        // For example, when no app can handle the URL the start throws, and opened
                        // stays false.
                        e.printStackTrace();
                    }
                }
                result.success(opened);
            }
            break;
            case "loginSensor": {
                String userId = call.argument("userId");
                String userType = call.argument("userType");
                String pushClientId = call.argument("pushClientId");
                // A null or empty user type falls back to the default user type label.
                if (userType == null || userType.isEmpty()) {
                    userType = "普通用户";
                }
                SensorsHelper.getInstance().login(userId,userType,pushClientId);
                result.success(true);
            }
            break;
            case "logoutSensor": {
                SensorsHelper.getInstance().logout();
                result.success(true);
            }
            break;
            case "sensorProfileSetOnce": {
                String key = call.argument("sensorKey");
                String value = call.argument("sensorValue");
                SensorsHelper.getInstance().profileSetOnce(key, value);
                result.success(true);
                break;
            }
            case "cancelRongSDKHeartBeat": {
                try {
                    Log.d("cancelRongSDKHeartBeat", "cancelRongSDKHeartBeat ... ");
                    RongCoreClient.getInstance().cancelSDKHeartBeat();
                    result.success(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing SDK call is reported as false rather than as an error.
                    result.success(false);
                }
                break;
            }
            case "downLoadApk": {
                String url = call.argument("url");
                // A null or empty URL skips the download but still answers true, so Dart cannot
                // tell whether a download started.
                if (url != null && !url.isEmpty()) {
                    DownloadHelper.getInstance().downloadApk(url);
                }
                result.success(true);
                break;
            }
            case "videoWidgetHeight": {
                String videoId = call.argument("videoId");
                String path = call.argument("path");
                result.success(MediaFileViewModel.getInstance().queryVideoWidthHeight(videoId,path));
                break;
            }
            case "channelName": {
                result.success(SensorsHelper.getInstance().getChannelName());
                break;
            }
            case "oaid": {
                // The answer waits for the callback and is passed through AutoXApp.runAsync; a
                // null or empty id is sent as "". If the callback never fires, the call is never
                // answered.
                OAIDUtils.initData(AutoXApp.gContext, new OAIDUtils.OAIDCallBack() {
                    @Override
                    public void onResult(String acquiredId) {
                        AutoXApp.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                result.success(TextUtils.isEmpty(acquiredId) ? "" : acquiredId);
                            }
                        });
                    }
                });
                break;
            }
            case "checkAndRequestPermission": {
                String type = call.argument("permissionType");
                PermissionManager.PermissionData data = PermissionManager.permissionMap.get(type);
                String permission = data == null ? "" : data.permission;
                // Three cases answer true without asking: a permission type with no entry in the
                // map, an entry with an empty permission, or a current activity that is not
                // MainActivity.
                if (data == null || TextUtils.isEmpty(permission) || !(FlutterBoost.instance().currentActivity() instanceof MainActivity)) {
                    result.success(true);
                } else {
                    MainActivity activity = (MainActivity) FlutterBoost.instance().currentActivity();
                    if (PermissionManager.hasPermission(activity, permission)) {//有权限
                        result.success(true);
                    } else {//无权限
                        // The stored flag defaults to true, so a permission with no recorded value
                        // counts as a first request.
                        boolean isFirstTime = PreferencesUtils.getPreference(activity, "permission_first_time", permission, true);
                        boolean permanentlyDenied = PermissionManager.isPermissionPermanentlyDenied(activity, permission);
                        // The request is made on a first request or while the permission is not
                        // permanently denied; only a non-first, permanently denied permission
                        // reaches the dialog. The request branch hands result to requestPermission
                        // instead of answering here.
                        if (isFirstTime || !permanentlyDenied) {
                            PermissionManager.requestPermission(activity, permission, 222, result);
                        } else {
                            // The left button only closes the dialog, while the right one closes
                            // it and opens the app's settings page.
                            CommonDialog dialog = new CommonDialog(activity);
                            dialog.setTitle(data.permanentlyDeniedTips)
                                    .setLeftListener(v -> {
                                        dialog.dismiss();
                                    }).setContentGone().setRightListener(v -> {
                                        dialog.dismiss();
                                        openAppSettingPage();
                                    }).show();
                            // Answered false at once, before the user taps either button.
                            result.success(false);
                        }
                    }
                }
                break;
            }
            case "picEncrypt": {
                String data = call.argument("data");
                // Whatever the encrypt call returns is passed back to Dart unchanged.
                result.success(PictureDesEncrypt.encrypt(data));//加密
                break;
            }
            case "restartApp": {
                if (FlutterBoost.instance().currentActivity() != null) {
                    FlutterBoost.instance().currentActivity().finish();
                }
                Intent intent = new Intent(AutoXApp.gContext, MainActivity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK; the pair starts
                // MainActivity alone in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AutoXApp.gContext.startActivity(intent);
                result.success(true);
                break;
            }
            case "androidUpdateBadgeNum": {
                // A missing num arrives as a null Integer, and unboxing it throws
                // NullPointerException.
                int number = call.argument("num");
                BadgeNumberManager.from(AutoXApp.gContext).setBadgeNumber(number);
                result.success(true);
                break;
            }
            case "openAppSettingPage": {
                openAppSettingPage();
                result.success(true);
                break;
            }
            case "isAppNotificationEnable": {
                result.success(isNotificationEnabled());
                break;
            }
            case "openNotificationSettingPage": {
                openNotification();
                result.success(true);
                break;
            }
            case "killApp" : {
                // Only the flag is set here; the call itself stops nothing.
                AutoXApp.isKillApp = true;
                result.success(true);
                break;
            }
            default:
                // Dart sees an unknown method name as a MissingPluginException.
                result.notImplemented();
        }
    }

    /**
     * 跳转到系统的通知设置页
     */
    private void openNotification() {
        // If the notification settings screen cannot be started, the catch falls back to the app
        // details page.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, AutoXApp.gContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AutoXApp.gContext.startActivity(intent);
        } catch (Exception e) {
            openAppSettingPage();
        }
    }

    /**
     * Also called from the permission dialog's right button. Exceptions are not caught here, so
     * they reach the caller.
     */
    public static void openAppSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", AutoXApp.gContext.getPackageName(), null);
        intent.setData(uri);
        AutoXApp.gContext.startActivity(intent);
    }

    private boolean isNotificationEnabled() {
        // Starts as true, so a failed query reports notifications as enabled.
        boolean isOpened = true;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(AutoXApp.gContext);
            isOpened = manager.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpened;
    }

    /**
     * Builds the JSONObject from the map's entries; a null map gives null.
     */
    private JSONObject assertProperties(Map params){
        if (params != null){
            return new JSONObject(params);
        }
        return null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Each listen replaces the earlier upload sink.
        _eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        _eventSink = null;
    }
}
