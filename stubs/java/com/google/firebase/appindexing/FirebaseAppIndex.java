// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.FirebaseAppIndex (not served):
// the default app's on-device index, which keeps every Indexable it is given, so a run can read them back.
package com.google.firebase.appindexing;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private final FirebaseApp app;
    /** Everything handed to update, oldest first. */
    public final List<Indexable> indexed = new ArrayList<Indexable>();

    private FirebaseAppIndex(FirebaseApp app) {
        this.app = app;
    }

    /** The index of the default app; a new default app gets a new, empty index. */
    public static synchronized FirebaseAppIndex getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAppIndex(app);
        }
        return instance;
    }

    /**
     * This returns nothing, while FirebaseAppIndex.update returns a Task.
     */
    public synchronized void update(Indexable... indexables) {
        indexed.addAll(Arrays.asList(indexables));
    }
}
