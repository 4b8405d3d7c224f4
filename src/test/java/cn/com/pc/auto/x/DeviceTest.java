/*
 * Exercises the device-facing methods on "channel_common", roughly one area per test, each against
 * a freshly launched MainActivity. Every test calls a method through FlutterSide and checks its
 * answer. It then inspects what the call left in Robolectric's shadows: started activities,
 * DownloadManager requests, broadcasts, notifications, log lines, or the returned bytes.
 * FlutterSide.call runs the main looper before it returns, so the checks can follow each call
 * directly.
 */
package cn.com.pc.auto.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.com.pc.auto.x.des.PictureDesEncrypt;

import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final FlutterSide flutter = new FlutterSide();
    private Application app;
    /**
     * The launched instance, which the restart test checks for isFinishing.
     */
    private MainActivity activity;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        activity = flutter.launch(FlutterSide.launcherIntent());
        // Drops the launch's own started activities, so getNextStartedActivity returns only what
        // the call under test started.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void toSystemBrowseViewsTheUrl() {
        // A call with a url answers true; a call without one answers false.
        assertEquals(true, flutter.call("toSystemBrowse", Map.of("url", "https://example.com/a")).value);
        assertEquals(false, flutter.call("toSystemBrowse", Map.of()).value);
        // The started intent is ACTION_VIEW with the url as its data.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a"), view.getData());
    }

    @Test
    public void cancelRongSdkHeartBeatLogsAndAnswers() {
        assertEquals(true, flutter.call("cancelRongSDKHeartBeat", null).value);
        // Expects exactly one line under that tag for the single call.
        assertTrue(ShadowLog.getLogsForTag("cancelRongSDKHeartBeat").size() == 1);
    }

    @Test
    public void downLoadApkEnqueuesOneRequestAndAnEmptyUrlNone() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty url still answers true but enqueues nothing, as the count check proves.
        assertEquals(true, flutter.call("downLoadApk", Map.of("url", "")).value);
        assertEquals(0, shadowOf(manager).getRequestCount());

        assertEquals(true, flutter.call("downLoadApk", Map.of("url", "http://127.0.0.1:8080/app.apk")).value);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("http://127.0.0.1:8080/app.apk"), shadowOf(request).getUri());
        // The request is marked as an APK and keeps its notification visible after completion.
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void videoWidgetHeightSwapsForRotationAndIsEmptyWhenUnknown() {
        // Both files are 1920 by 1080; only the rotation differs.
        video("/sdcard/a.mp4", "0");
        video("/sdcard/b.mp4", "90");
        assertEquals(List.of(1920, 1080), flutter.call("videoWidgetHeight", Map.of("videoId", "a", "path", "/sdcard/a.mp4")).value);
        // With rotation 90 the pair is swapped to [1080, 1920]; at 0 it stays [1920, 1080].
        assertEquals(List.of(1080, 1920), flutter.call("videoWidgetHeight", Map.of("videoId", "b", "path", "/sdcard/b.mp4")).value);
        // No metadata was registered for c.mp4, and the answer is an empty list rather than an
        // error.
        assertEquals(List.of(), flutter.call("videoWidgetHeight", Map.of("videoId", "c", "path", "/sdcard/c.mp4")).value);
    }

    @Test
    public void oaidRefusesTheExpiredCertificateAndAnswersEmpty() {
        FlutterSide.Answer answer = flutter.call("oaid", null);
        // The first line under that tag ends with isCertInit:false, and the answer is then the
        // empty string.
        assertTrue(ShadowLog.getLogsForTag("OAID工具").get(0).msg.endsWith("isCertInit:false"));
        assertEquals("", answer.value);
    }

    @Test
    public void picEncryptGivesTheDesBytesOfTheData() throws Exception {
        byte[] encrypted = (byte[]) flutter.call("picEncrypt", Map.of("data", "abc")).value;
        // Decrypting with the same cipher and DEFAULT_KEY must give back the input, so the answer
        // is the raw cipher bytes with nothing wrapped around them.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(PictureDesEncrypt.DEFAULT_KEY.getBytes())));
        assertEquals("abc", new String(cipher.doFinal(encrypted)));
    }

    @Test
    public void restartAppFinishesTheActivityAndStartsMainActivityInAFreshTask() {
        assertEquals(true, flutter.call("restartApp", null).value);
        // The calling activity is finished before the new task starts.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masked, so other flags may be set too; only these two must be.
        assertEquals(flags, restart.getFlags() & flags);
    }

    @Test
    public void badgeNumberGoesToTheSamsungLauncher() {
        // Lower case, because the maker match in BadgeNumberManager is exact.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        assertEquals(true, flutter.call("androidUpdateBadgeNum", Map.of("num", 5)).value);
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        // The class name comes from the app's launch intent, which names MainActivity.
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void badgeNumberFollowsEachMaker() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        flutter.call("androidUpdateBadgeNum", Map.of("num", 2));
        // Index 0 is the vivo broadcast, the first one sent in this test.
        Intent vivo = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", vivo.getAction());
        assertEquals(2, vivo.getIntExtra("notificationNum", 0));

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        flutter.call("androidUpdateBadgeNum", Map.of("num", 3));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Xiaomi posts a notification rather than a broadcast, and its number field carries the
        // count.
        assertEquals(3, shadowOf(notifications).getAllNotifications().get(0).number);

        // Each call still answers true, and none adds a broadcast. The Huawei and OPPO branches
        // use content providers, upper-case "SAMSUNG" misses the lower-case case that broadcasts,
        // and Nokia has no branch.
        for (String maker : new String[] {"Huawei", "OPPO", "SAMSUNG", "Nokia"}) {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
            assertEquals(true, flutter.call("androidUpdateBadgeNum", Map.of("num", 4)).value);
        }
        // Only the vivo broadcast from the start of the test.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void settingsPagesAndNotificationState() {
        assertEquals(true, flutter.call("openAppSettingPage", null).value);
        Intent details = shadowOf(app).getNextStartedActivity();
        // The details page is opened for this package through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), details.getData());

        assertEquals(true, flutter.call("openNotificationSettingPage", null).value);
        Intent notification = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notification.getAction());
        assertEquals(app.getPackageName(), notification.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // With notifications turned off in the shadow, the check answers false.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(false, flutter.call("isAppNotificationEnable", null).value);
    }

    @Test
    public void notificationSettingsFallBackToTheDetailsPage() {
        // From here on, startActivity fails for any intent that no registered activity resolves.
        shadowOf(app).checkActivities(true);
        // A settings activity that handles only the app-details action for package URIs, so the
        // notification-settings intent resolves to nothing.
        ActivityInfo settings = new ActivityInfo();
        settings.packageName = "com.android.settings";
        settings.name = "AppDetails";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(settings.packageName, settings.name), filter);

        // The call still answers true after falling back.
        assertEquals(true, flutter.call("openNotificationSettingPage", null).value);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Only the fallback start was recorded; the failed first attempt left nothing in the
        // queue.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Registers a 1920 by 1080 video at the path with the given rotation.
     */
    private static void video(String path, String rotation) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
    }
}
