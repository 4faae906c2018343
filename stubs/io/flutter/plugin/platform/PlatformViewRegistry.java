// Stand-in for Flutter's PlatformViewRegistry (the Flutter engine can't be had here).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
