package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Google's Firebase instance-id service, which no registry here serves.
 * Only what the app calls: getInstance() and getToken(), the token an id made once and kept.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
