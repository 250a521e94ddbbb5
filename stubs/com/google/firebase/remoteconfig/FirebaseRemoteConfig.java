// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config; Google Maven only).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config without a network: a fetch completes at once and brings the values set as system
 * properties "firebase.remoteconfig.KEY" (none by default); activateFetched makes them the active ones.
 */
public class FirebaseRemoteConfig {
    private static final String PROPERTY_PREFIX = "firebase.remoteconfig.";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public Task<Void> fetch() {
        synchronized (this) {
            fetched.clear();
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith(PROPERTY_PREFIX)) {
                    fetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
                }
            }
        }
        Task<Void> task = new Task<>();
        // Completes at once; Firebase's fetch waits on the network.
        task.setResult(null);
        return task;
    }

    /** Returns false when there was nothing fetched to activate. */
    public synchronized boolean activateFetched() {
        if (fetched.isEmpty()) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched.clear();
        return true;
    }

    /** "true"/"1"/"yes"/"on" (any case) are true; anything else, or a missing key, is false. */
    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        // Firebase also takes "t" and "y" as true.
        return value != null && value.trim().toLowerCase().matches("true|1|yes|on");
    }
}
