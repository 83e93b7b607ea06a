// Crash-report stand-in for Crashlytics (stubs/, see README): does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
