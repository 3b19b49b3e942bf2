package io.fabric.sdk.android;

/**
 * STAND-IN for Fabric's logger that drops Fabric's own messages.
 */
public class SilentLogger {

    public void log(String tag, String message) {
    }
}
