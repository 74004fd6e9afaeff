/*
 * Process-wide application that, on creation, wires up Firebase, the Parse backend with push
 * subscription and installation, analytics, the image loader, the share whitelist and a preference
 * migration. It also exposes static helpers to start, stop and detect the emoji service. The
 * singleton is assigned in onCreate, so getInstance returns null until the framework has created
 * the application. Start and stop build the same explicit intent, so they address the same service
 * component.
 */
package com.zenretia.emojitap.main;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenretia.emojitap.AppConfig;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.main.service.EmojiService;
import com.zenretia.emojitap.util.AnalyticsTracker;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.util.ShareHelper;
import com.google.firebase.FirebaseApp;
import com.heyzap.sdk.ads.VideoAd;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class EmojiTapApplication extends AnalyticsApplication {
    private static EmojiTapApplication instance;

    public static void startEmojiService(Context context) {
        Intent intent = new Intent(context, EmojiService.class);
        // The component is set from this app's package name and the service's full class name, so
        // the intent resolves only to this app's service.
        intent.setComponent(new ComponentName(
                context.getPackageName(),
                "com.zenretia.emojitap.main.service.EmojiService"));

        context.startService(intent);
    }

    public static void stopEmojiService(Context context) {
        Intent intent = new Intent(context, EmojiService.class);
        intent.setComponent(new ComponentName(
                context.getPackageName(),
                "com.zenretia.emojitap.main.service.EmojiService"));

        context.stopService(intent);
    }

    public static boolean isEmojiServiceRunning(Context context) {
        return isServiceRunning(context, EmojiService.class);
    }

    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service the manager will report. A match is
        // made on the fully qualified class name, so a service with the same simple name in
        // another package does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static EmojiTapApplication getInstance() {
        return instance;
    }

    public boolean ready;

    public boolean getReady() {
        return ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup, so anything that runs later in the process gets this
        // object from getInstance.
        instance = this;

        FirebaseApp.initializeApp(this);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .enableLocalDataStore()
                .applicationId(getString(R.string.parse_key))
                .clientKey(getString(R.string.parse_secret))
                .server(AppConfig.SERVER_URL)
                .build()

        );

        // The subscription runs in the background and its callback only logs. A null exception
        // means success, and a failure never interrupts startup.
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    AppLogger.logIgnored(getClass(), "successfully subscribed to the broadcast channel.");
                } else {
                    AppLogger.logException(getClass(), "failed to subscribe for push", e);
                }
            }
        });

        // The flag is written right after the save is started, not in a callback, so this block
        // runs at most once per stored preference whatever the save's outcome.
        if (!Prefs.isParseInstallation(this)) {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();

            installation.put("GCMSenderId", AppConfig.GCM_SENDER_ID);

            installation.saveInBackground();

            Prefs.setParseInstallation(this, true);
        }

        // Cleared on every launch, so UpdatePromptHelper.shouldShowUpdate can report true again
        // after a restart even if the prompt was dismissed earlier.
        Prefs.setUpdatePromptDismissed(getApplicationContext(), false);

        AnalyticsTracker.enableAdvertisingId();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(3);
        // Keeps only one decoded size per image in the memory cache instead of several scaled
        // copies.
        config.denyCacheImageMultipleSizesInMemory();

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The value is 40 * 1024 * 1024 bytes, a 40 MB disk cache with file names hashed by MD5.
        config.diskCacheSize(41943040);
        // LIFO loads the most recently requested image first, which favours what was just put on
        // screen.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // This must run before any ImageLoader.getInstance() use elsewhere, or display calls fail
        // for want of a configuration.
        ImageLoader.getInstance().init(config.build());

        // Built here because ShareHelper.isWhitelisted iterates the list without a null check.
        ShareHelper.initWhitelist();

        // Both stored values are set to 32 once the migration check reports it is needed.
        if (Prefs.needsAppUpdateMigration(this)) {
            Prefs.setAppUpdated(this, 32);
            Prefs.setStickerSize(this, 32);
        }

        VideoAd.fetch();
    }
}
