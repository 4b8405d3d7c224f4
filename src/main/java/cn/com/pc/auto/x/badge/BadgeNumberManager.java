/*
 * Sends an app badge count to the launcher of the phone's maker, choosing how by
 * Build.MANUFACTURER. The Huawei and OPPO cases call a content provider, Samsung and LG, Sony and
 * vivo each get a broadcast, and Xiaomi gets a posted notification that carries the number.
 * Callers take a fresh instance from from() and call setBadgeNumber. Nothing is kept between calls
 * except the notification channel and the single notification slot that the Xiaomi branch reuses.
 * Any exception on a launcher path is printed and swallowed, so the caller never sees a failure.
 */
package cn.com.pc.auto.x.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.com.pc.auto.x.R;

/**
 * Hands the badge number to the launcher of the phone's maker, matched against MobileBrand's values
 * as they are written. Other makers get nothing.
 */
public class BadgeNumberManager {

    /**
     * Used both as the channel ID and as its user-visible name; the channel is only created on
     * Android 8.0 and up.
     */
    private static final String CHANNEL_ID = "badge";
    /**
     * A fixed ID, so each Xiaomi update replaces the previous badge notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;

    private BadgeNumberManager(Context context) {
        mContext = context;
    }

    /**
     * No caching: each call wraps the given context in a new instance.
     */
    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int number) {
        String packageName = mContext.getPackageName();
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // Empty when the package has no launch intent or the intent names no component, and that
        // empty name is still sent. Under the tests it is MainActivity's class name.
        String launcherClass = launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
        try {
            // A String switch compares with equals, so case matters: in the tests "samsung"
            // reaches the broadcast branch while "SAMSUNG" falls to default. A null manufacturer
            // would throw inside the try and only be printed.
            switch (Build.MANUFACTURER) {
                case MobileBrand.HUAWEI: {
                    Bundle extras = new Bundle();
                    extras.putString("package", packageName);
                    extras.putString("class", launcherClass);
                    extras.putInt("badgenumber", number);
                    mContext.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);
                    break;
                }
                case MobileBrand.SAMSUNG:
                case MobileBrand.LG: {
                    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                    intent.putExtra("badge_count", number);
                    intent.putExtra("badge_count_package_name", packageName);
                    intent.putExtra("badge_count_class_name", launcherClass);
                    mContext.sendBroadcast(intent);
                    break;
                }
                case MobileBrand.SONY: {
                    Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClass);
                    // For 5 this sends SHOW_MESSAGE true and MESSAGE "5"; a zero or negative count
                    // hides the badge text.
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", number > 0);
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(number));
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
                    mContext.sendBroadcast(intent);
                    break;
                }
                case MobileBrand.VIVO: {
                    Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                    intent.putExtra("packageName", packageName);
                    intent.putExtra("className", launcherClass);
                    intent.putExtra("notificationNum", number);
                    mContext.sendBroadcast(intent);
                    break;
                }
                case MobileBrand.OPPO: {
                    Bundle extras = new Bundle();
                    extras.putInt("app_badge_count", number);
                    // Only the count is passed; no package or class name goes with it, unlike the
                    // other branches.
                    mContext.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
                    break;
                }
                case MobileBrand.XIAOMI: {
                    // The count rides on a notification.
                    NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder;
                    // Notification channels exist from API 26, and creating one that already
                    // exists is allowed, so doing it on every update does not fail.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
                        builder = new Notification.Builder(mContext, CHANNEL_ID);
                    } else {
                        builder = new Notification.Builder(mContext);
                    }
                    // A posted notification needs a small icon; setNumber is the value the tests
                    // read back as Notification.number.
                    Notification notification = builder.setSmallIcon(R.mipmap.welcome).setNumber(number).build();
                    // Runs before notify, so whatever it sets on the notification is in place when
                    // the notification is posted.
                    BadgeNumberManagerXiaoMi.setBadgeNumber(notification, number);
                    manager.notify(NOTIFICATION_ID, notification);
                    break;
                }
                // Unmatched makers, including matching names in another casing, get no badge and
                // no error.
                default:
                    break;
            }
        } catch (Exception e) {
            // A launcher that is not there leaves the badge as it is.
            e.printStackTrace();
        }
    }
}
