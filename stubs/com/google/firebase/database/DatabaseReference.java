// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database; Google Maven only).
package com.google.firebase.database;

import java.util.Iterator;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No path check, unlike Firebase, which rejects '.', '#', '$', '[' and ']'.
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Replaces what is at this path and below it; a Map value is stored entry by entry as child paths. */
    public void setValue(Object value) {
        synchronized (database.values) {
            Iterator<String> paths = database.values.keySet().iterator();
            while (paths.hasNext()) {
                String stored = paths.next();
                if (stored.equals(path) || stored.startsWith(path + "/")) {
                    paths.remove();
                }
            }
            put(path, value);
        }
    }

    private void put(String at, Object value) {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(at + "/" + entry.getKey(), entry.getValue());
            }
        } else if (value != null) {
            database.values.put(at, value);
        }
    }
}
