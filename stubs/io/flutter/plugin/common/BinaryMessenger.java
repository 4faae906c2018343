// Stand-in for Flutter's BinaryMessenger (the Flutter engine can't be had here): calls are routed
// in process as MethodCalls, with no byte codec. FlutterEngine in this folder implements it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The platform side invokes a method on Dart. */
    void send(String channel, MethodCall call);

    /** Dart's calls on this channel go to handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
