package com.zenretia.emojitap.ui.activities.abs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: shows fragments in a container.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the fragment in the container. When the container already shows one, the change goes
     * on the back stack, so Back returns to it.
     */
    public void replaceFragment(Fragment fragment, int containerId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction().replace(containerId, fragment);
        // The first fragment is not put on the back stack, so Back from it leaves the activity
        // rather than showing an empty container.
        if (manager.findFragmentById(containerId) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
