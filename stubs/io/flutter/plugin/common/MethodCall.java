// Stands in for Flutter's Android embedding (io.flutter.plugin.common), which no registry here serves.
package io.flutter.plugin.common;

/**
 * A call of a named method on a channel.
 */
public final class MethodCall {
    public final String method;

    /**
     * Carries no arguments, unlike Flutter's MethodCall.
     */
    public MethodCall(String method) {
        this.method = method;
    }
}
