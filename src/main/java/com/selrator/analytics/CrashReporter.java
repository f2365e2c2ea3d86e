/*
 * Declares one initialize call for setting up crash reporting.
 */
package com.selrator.analytics;

public interface CrashReporter {
    public void initialize();
}
