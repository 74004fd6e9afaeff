// Stand-in for Firebase's com.google.firebase.FirebaseApp (the served firebase-common needs AndroidX,
// which clashes with support 28): initializeApp makes the process's default app, which its services hang on.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        // A second call replaces the app, while Firebase keeps the first.
        defaultApp = new FirebaseApp();
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }
}
