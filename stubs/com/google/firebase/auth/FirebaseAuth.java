// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication; Google Maven only).
package com.google.firebase.auth;

import java.util.UUID;

/** Anonymous sign-in without a server: the first sign-in makes up this installation's user id. */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private String uid;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Returns no Task, unlike Firebase's.
     */
    public synchronized void signInAnonymously() {
        if (uid == null) {
            uid = UUID.randomUUID().toString();
        }
    }
}
