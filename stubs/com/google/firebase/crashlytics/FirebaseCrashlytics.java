// Stand-in for Firebase Crashlytics (see FirebaseApp): it keeps what it is given and writes each call
// and each report through android.util.Log under the tag FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";

    private final List<String> logs = new ArrayList<>();
    /**
     * Keeps every key and log line without limit, unlike Crashlytics, which caps custom keys and
     * log size.
     */
    private final Map<String, Object> customKeys = new LinkedHashMap<>();
    private String userId;

    // From now on, an uncaught exception is reported as a crash.
    public FirebaseCrashlytics() {
        Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> {
            report("Crash", crash);
            if (next != null) {
                next.uncaughtException(thread, crash);
            }
        });
    }

    public static FirebaseCrashlytics getInstance() {
        return FirebaseApp.getCrashlytics();
    }

    /**
     * Only logs the flag: reports here are written either way, while Crashlytics sends none with
     * collection disabled.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, "log: " + message);
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "user id: " + identifier);
    }

    public void setCustomKey(String key, String value) {
        setKey(key, value, "String");
    }

    public void setCustomKey(String key, int value) {
        setKey(key, value, "int");
    }

    public void setCustomKey(String key, float value) {
        setKey(key, value, "float");
    }

    public void setCustomKey(String key, boolean value) {
        setKey(key, value, "boolean");
    }

    public void recordException(Throwable throwable) {
        report("Non-fatal", throwable);
    }

    private void setKey(String key, Object value, String type) {
        customKeys.put(key, value);
        Log.i(TAG, "custom key " + key + " = " + value + " (" + type + ")");
    }

    private void report(String kind, Throwable throwable) {
        Log.e(TAG, kind + " report: " + Log.getStackTraceString(throwable)
                + "  user id: " + userId + ", custom keys: " + customKeys + ", logs: " + logs);
    }
}
