// Stand-in for Firebase's FirebaseApp: the Firebase SDK needs the Android Gradle build, and
// Crashlytics is a hosted service.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

// The default app, one for each Application; it holds Crashlytics.
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context application;
    private final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();

    private FirebaseApp(Context application) {
        this.application = application;
    }

    public static List<FirebaseApp> getApps(Context context) {
        boolean made = defaultApp != null && defaultApp.application == context.getApplicationContext();
        return made ? List.of(defaultApp) : List.of();
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        Log.i("FirebaseApp", "initializeApp: " + options);
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static FirebaseApp initializeApp(Context context) {
        return getApps(context).isEmpty() ? null : defaultApp;
    }

    public static FirebaseCrashlytics getCrashlytics() {
        if (defaultApp == null) {
            throw new IllegalStateException("the default FirebaseApp is not initialized");
        }
        return defaultApp.crashlytics;
    }
}
