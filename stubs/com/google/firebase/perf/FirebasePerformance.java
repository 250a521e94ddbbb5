// Stand-in for com.google.firebase.perf.FirebasePerformance (Firebase Performance Monitoring; Google Maven only).
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/** Traces write their durations to the log while collection is enabled. */
public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private volatile boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        // Lost on restart; Firebase persists this setting.
        collectionEnabled = enable;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
