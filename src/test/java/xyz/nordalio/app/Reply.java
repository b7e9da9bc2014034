/*
 * Records the one answer a channel call gets, so a test can read the value or error fields right
 * after a synchronous call, or poll answered for a reply that comes later.
 */
package xyz.nordalio.app;

import io.flutter.plugin.common.MethodChannel;

/** Plays Dart's side of a call to the app and keeps the answer. */
final class Reply implements MethodChannel.Result {
    /**
     * Tells a pending call apart from one answered with a null value.
     */
    boolean answered;
    Object value;
    String errorCode;
    String errorMessage;

    static Reply call(MainActivity activity, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .invokeFromDart(channel, method, arguments, reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public void notImplemented() {
        answered = true;
        // Stored as an error code so tests can compare it like any other code.
        errorCode = "notImplemented";
    }
}
