package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics, which cannot run here (no Firebase project configuration).
 * Plain: no crash is ever recorded, and log and recordException keep nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public boolean didCrashOnPreviousExecution() {
        return false;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
