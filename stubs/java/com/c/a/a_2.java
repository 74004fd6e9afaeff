// Stand-in for the foreground-detection library behind com.c.a.a_2 (not served): tells its listeners when
// one of the application's own activities comes to the front (c()) and when the last of them leaves (d()),
// keeping the activities started and not yet stopped through the application's lifecycle callbacks. An
// activity that started before the detector was made, and stops while none of those it saw start is left,
// counts as the last one leaving.
package com.c.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 implements Application.ActivityLifecycleCallbacks {
    /** A listener for the application coming to the front (c) and leaving it (d). */
    public interface c {
        void c();

        void d();
    }

    /** A listener's registration; a() removes the listener. */
    public class a_3 {
        private final c listener;

        a_3(c listener) {
            this.listener = listener;
        }

        public void a() {
            listeners.remove(listener);
        }
    }

    private static a_2 instance;

    private final Application application;
    private final List<c> listeners = new CopyOnWriteArrayList<c>();
    private final Set<Activity> started = new HashSet<Activity>();

    private a_2(Application application) {
        this.application = application;
    }

    /** The application's detector, made and hooked to its lifecycle callbacks on first use. */
    public static synchronized a_2 b(Application application) {
        if (instance == null || instance.application != application) {
            instance = new a_2(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public a_3 a(c listener) {
        listeners.add(listener);
        return new a_3(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.add(activity) && started.size() == 1) {
            for (c listener : listeners) {
                listener.c();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
        if (started.isEmpty()) {
            for (c listener : listeners) {
                listener.d();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
