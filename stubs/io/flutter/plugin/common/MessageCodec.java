// Stand-in for Flutter's MessageCodec (the Flutter engine can't be had here): arguments are
// handed on in process, so nothing is encoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
