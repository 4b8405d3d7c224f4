/*
 * Holds a notification-click payload until Dart's common event channel starts listening.
 */
package cn.com.pc.auto.x.channel;

public class PushData {
    public static String clickData;
}
