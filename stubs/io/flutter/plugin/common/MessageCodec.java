// Stand-in for Flutter's MessageCodec: the engine is a host that is not served, and messages pass
// as Java objects, so no bytes are encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
