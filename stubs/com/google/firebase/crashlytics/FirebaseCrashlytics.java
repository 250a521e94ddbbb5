// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics; Google Maven only).
package com.google.firebase.crashlytics;

import android.util.Log;

/** Writes each recorded exception, with the user id set last, to the log instead of sending it. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal exception, user " + userId, throwable);
    }
}
