// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database; Google Maven only).
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/** The database in memory: each value written is kept under its path ("/a/b"), readable through values. */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /**
     * Memory only; Firebase syncs with its server.
     */
    public final Map<String, Object> values = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
