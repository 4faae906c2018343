// Stand-in for the Flutter engine's side of the channels and platform views (the engine and the
// Dart app can't be had here). It hands Dart's calls to a channel's handler, collects what the
// platform side invokes on Dart, keeps the registered view factories and creates views from them.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine implements BinaryMessenger, PlatformViewRegistry {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private int nextViewId;

    /** What the platform side invoked on Dart, as "channel method arguments", oldest first. */
    public final List<String> toDart = new ArrayList<>();

    @Override
    public void send(String channel, MethodCall call) {
        toDart.add(channel + " " + call.method + " " + call.arguments);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Dart calls method on channel; the answer arrives in the reply, maybe later. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Creates a view of viewType with the next view id and adds it to the activity's content. */
    public int createView(Activity activity, String viewType, Object args) {
        int viewId = nextViewId++;
        PlatformView view = factories.get(viewType).create(activity, viewId, args);
        views.put(viewId, view);
        activity.addContentView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewId;
    }

    public void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        view.dispose();
        View shown = view.getView();
        ((ViewGroup) shown.getParent()).removeView(shown);
    }

    /** Dart's side of one call: "no answer" until the platform side answers. */
    public static class Reply implements MethodChannel.Result {
        private String text = "no answer";
        public Object value;

        @Override
        public void success(Object result) {
            value = result;
            text = String.valueOf(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            text = "error " + errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            text = "not implemented";
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
