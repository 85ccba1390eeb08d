// Stand-in for Firebase's FirebaseApp: the Firebase Android SDK is a set of AARs that only the
// Android Gradle build assembles, and Crashlytics' backend is a hosted service not reached here.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

/** The default Firebase app of the process, made with its options; it holds the app's Crashlytics. */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context application;
    private final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();

    private FirebaseApp(Context application) {
        this.application = application;
    }

    /** The apps made for this context's application: the default one, once it is made. */
    public static List<FirebaseApp> getApps(Context context) {
        boolean made = defaultApp != null && defaultApp.application == context.getApplicationContext();
        return made ? List.of(defaultApp) : List.of();
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        Log.i("FirebaseApp", "initializeApp: " + options);
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    /** The default app of this context's application, or null before it is made. */
    public static FirebaseApp initializeApp(Context context) {
        return getApps(context).isEmpty() ? null : defaultApp;
    }

    /** The Crashlytics of the default app. */
    public static FirebaseCrashlytics getCrashlytics() {
        if (defaultApp == null) {
            throw new IllegalStateException("the default FirebaseApp is not initialized");
        }
        return defaultApp.crashlytics;
    }
}
