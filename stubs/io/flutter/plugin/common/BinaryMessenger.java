// Stand-in for the Flutter engine's BinaryMessenger: the engine is a host that is not served.
// Messages pass as Java objects, so a channel's handler is kept by the channel's name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);
}
