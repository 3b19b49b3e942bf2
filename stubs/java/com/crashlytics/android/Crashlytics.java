package com.crashlytics.android;

/**
 * STAND-IN for the Crashlytics kit, which can't be had here: a kit that Fabric keeps; it reports
 * nothing.
 */
public class Crashlytics {
}
