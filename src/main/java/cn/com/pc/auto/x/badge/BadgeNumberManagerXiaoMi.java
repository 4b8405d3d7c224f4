/*
 * Sets the count shown on an app icon badge by reading the notification's hidden extraNotification
 * object through reflection and calling its setMessageCount(int). Any failure is printed and
 * ignored, and the notification is left as it was.
 */
package cn.com.pc.auto.x.badge;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeNumberManagerXiaoMi {
    public static void setBadgeNumber(Notification notification, int badgeNumber){
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeNumber);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
