// Stand-in for Flutter's BinaryMessenger (served by no registry). Calls pass as Java objects, routed by channel
// name both ways; Dart's side is played by whoever holds the messenger (the start example and the tests).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here, whereas Flutter declares BinaryMessenger as an interface.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    void setAppHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    /** Dart -> app. A channel with no handler answers notImplemented, as Flutter does. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(appHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    /** Plays Dart's side of a channel: app -> Dart calls on it go to this handler. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    public boolean hasAppHandler(String channel) {
        return appHandlers.containsKey(channel);
    }

    void invokeFromApp(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // Details stay null here, whereas Flutter's MethodChannel sends the stack trace with
            // this error.
            result.error("error", e.getMessage(), null);
        }
    }
}
