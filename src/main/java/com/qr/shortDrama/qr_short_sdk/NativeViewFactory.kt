/*
 * Hands each platform view that Dart creates for this factory's type to a new ShortView, along
 * with both plugin bindings and the view id. The arguments are decoded by the standard message
 * codec.
 */
package com.qr.shortDrama.qr_short_sdk

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates a ShortView of typeId for each platform view that Dart asks for.
 */
class NativeViewFactory(
    val typeId: String,
    val fpBinding: FlutterPlugin.FlutterPluginBinding,
    val apBinding: ActivityPluginBinding
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // A non-map argument, or null, becomes null through the safe cast instead of throwing.
        return ShortView(context, typeId, fpBinding, apBinding, viewId, args as? Map<*, *>)
    }
}
