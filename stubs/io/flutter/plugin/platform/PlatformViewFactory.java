// Stand-in for Flutter's PlatformViewFactory (the Flutter engine can't be had here): the creation
// arguments arrive as Dart sent them, with no codec at work.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
