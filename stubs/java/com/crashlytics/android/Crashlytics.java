// Plain stand-in for the Crashlytics kit (crash reporting, not served): an object handed to Fabric.with; reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
