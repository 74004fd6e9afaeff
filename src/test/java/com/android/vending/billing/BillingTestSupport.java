package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's side of the billing stand-in, for tests and the start: it installs
 * BillingServiceStandIn as Google Play's billing service, so the app finds and binds it as it
 * would on a device, and it plays the user on Google Play's purchase screen.
 */
public final class BillingTestSupport {

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Installs a fresh stand-in (nothing owned, no product known). Call it before the app sets up
     * billing (before StoreActivity is created).
     */
    public static void install() {
        // Reset first so purchases and products from an earlier test do not carry over.
        BillingServiceStandIn.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the store's package, the package the bind intent below is set to.
        ComponentName name = new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        // The filter lets intent resolution find the service by its bind action.
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND_ACTION));
        Intent intent = new Intent(BIND_ACTION).setPackage("com.android.vending");
        // Created once here. The app's bindService receives this binder rather than starting a new
        // service.
        IBinder binder = Robolectric.buildService(BillingServiceStandIn.class, intent).create().get().onBind(intent);
        // Only an intent equal to this one, by action and package, is answered with the binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }

    /**
     * Opens the purchase screen of the activity's last purchase flow, lets it end, and hands its
     * result to the activity's onActivityResult.
     */
    public static void finishPurchaseFlow(Activity activity) {
        // Only the last request is used, so call this after each flow starts and before another
        // begins.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent buyIntent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Only create is run, so the screen must set its result there.
        Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, buyIntent).create().get();
        // The original request code is passed back so the activity matches the result to its
        // purchase.
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }
}
