// Stand-in for com.google.firebase.perf.metrics.Trace (Firebase Performance Monitoring; Google Maven only).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

/** Measures the time from start() to stop() and logs it when performance collection is enabled. */
public class Trace {
    private final String name;
    private long startTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (startTime < 0) {
            return;
        }
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
            // Only logged; Firebase uploads trace data instead.
            Log.i("Performance", name + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        }
        startTime = -1;
    }
}
