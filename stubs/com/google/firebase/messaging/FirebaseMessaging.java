package com.google.firebase.messaging;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.FirebaseAppInfo;

/** Stand-in for Firebase Cloud Messaging's entry point; it holds no token. */
public final class FirebaseMessaging {
    public final Executor executor = Executors.newSingleThreadExecutor();

    public static FirebaseMessaging getInstance(FirebaseAppInfo app) { return new FirebaseMessaging(); }

    public void deleteToken() {}
}
