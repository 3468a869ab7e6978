// Stands in for Flutter's Android embedding (io.flutter.plugin.common), which no registry here serves.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a call sent on a channel name to the handler set for that name.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Unlike Flutter's messenger, this takes a MethodCall instead of encoded bytes and runs the
     * handler before returning.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
