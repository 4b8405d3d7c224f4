package cn.com.pc.auto.x;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.com.pc.auto.x.channel.ChannelCommon;
import cn.com.pc.auto.x.channel.PushData;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Flutter side, as it joins the app once it runs: it starts MainActivity, listens on both event
 * channels and invokes methods on "channel_common". Used by the start and the tests.
 */
public class FlutterSide {
    public final List<Object> commonEvents = new CopyOnWriteArrayList<>();
    public final List<Object> uploadEvents = new CopyOnWriteArrayList<>();
    public ActivityController<MainActivity> controller;

    /** Each FlutterSide stands for a new process: the app's static state starts empty. */
    public FlutterSide() {
        ChannelCommon.eventCommonSink = null;
        PushData.clickData = null;
        AutoXApp.isKillApp = false;
    }

    /** The intent the launcher sends. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts MainActivity with the intent, then listens on both event channels. */
    public MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        dart().listen("event_common_channel", null, commonEvents::add);
        dart().listen("vod_upload_channel", null, uploadEvents::add);
        return controller.get();
    }

    public DartExecutor dart() {
        return controller.get().getFlutterEngine().getDartExecutor();
    }

    /** Invokes the method on "channel_common" and runs what it posts to the main thread. */
    public Answer call(String method, Object arguments) {
        Answer answer = new Answer();
        dart().invokeMethod("channel_common", method, arguments, answer);
        idle();
        return answer;
    }

    /** The system permission dialog's answer to the last request, handed back as Android does. */
    public void answerPermissions(boolean grant) {
        MainActivity activity = controller.get();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The reply to one call; a method may answer later, from the main thread, or never. */
    public static class Answer implements MethodChannel.Result {
        /** What a method that is not implemented answers; Dart sees a MissingPluginException. */
        public static final Object NOT_IMPLEMENTED = "not implemented";
        public volatile boolean answered;
        public volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void notImplemented() {
            success(NOT_IMPLEMENTED);
        }
    }
}
