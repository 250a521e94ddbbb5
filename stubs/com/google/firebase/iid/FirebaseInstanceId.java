// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID; Google Maven only).
package com.google.firebase.iid;

import java.security.SecureRandom;

/** Hands out this installation's push token: made once, at random, and kept for the life of the process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // Never null, unlike Firebase before its token exists.
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
        }
        return token;
    }
}
