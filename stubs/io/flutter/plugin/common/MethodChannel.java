// Stands in for Flutter's Android embedding (io.flutter.plugin.common), which no registry here serves.
package io.flutter.plugin.common;

/**
 * A named channel whose calls, sent through the messenger, go to its handler.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Lacks Flutter's error callback.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
