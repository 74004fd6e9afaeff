/*
 * Handles Parse pushes. onPushReceive decodes the JSON payload into a PushModel with Gson and
 * posts a notification whose tap opens the store or the main screen, depending on the push action.
 * onPushOpen is overridden empty, so the base receiver's open handling never runs, and taps go
 * only through the PendingIntent built in showNotification.
 */
package com.zenretia.emojitap.main.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.model.PushModel;
import com.zenretia.emojitap.ui.activities.MainActivity;
import com.zenretia.emojitap.ui.activities.StoreActivity;
import com.zenretia.emojitap.util.AnalyticsTracker;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.Prefs;
import com.google.gson.Gson;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

public class ParsePushesBroadcastReceiver extends ParsePushBroadcastReceiver {
    private void showNotification(Context context, PushModel pushModel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_black)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(pushModel.getAlert())
                .setAutoCancel(true);

        Intent intent = new Intent();
        // NEW_TASK is required because the activity is launched from outside any activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Class targetActivity;

        // A null action, or any action other than the two listed, opens MainActivity. OPEN_STORE
        // records the store view when the notification is posted, not when it is tapped. NEW_PACK
        // passes the Google product id to the store and clears the push-pack preference.
        if (pushModel.getAction() != null) {
            switch (pushModel.getAction()) {
                case OPEN_STORE:
                    AnalyticsTracker.trackStoreView(context);

                    targetActivity = StoreActivity.class;
                    break;
                case NEW_PACK:
                    targetActivity = StoreActivity.class;
                    intent.putExtra("productIDGoogle", pushModel.getProductIdGoogle());

                    Prefs.setPushPack(context, false);
                    break;
                default:
                    targetActivity = MainActivity.class;
                    break;
            }
        } else {
            targetActivity = MainActivity.class;
        }

        intent.setClass(context, targetActivity);

        // Request code 0 with FLAG_UPDATE_CURRENT means a newer push overwrites the previous
        // pending intent's extras. ONE_SHOT lets it fire once, and IMMUTABLE keeps the system from
        // altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels are mandatory from Android O. Creating a channel with an existing id does not
        // reset its user-changed settings, so repeating this on every push is harmless. This
        // channel is silent and does not vibrate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "10001";

            NotificationChannel chan = new NotificationChannel(channelId,"NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            chan.enableLights(true);
            chan.setLightColor(Color.RED);
            chan.setSound(null,null);
            chan.enableVibration(false);

            builder.setChannelId(channelId);

            manager.createNotificationChannel(chan);
        }

        // The fixed id 0 makes each new push replace the previous notification rather than stack
        // beside it.
        manager.notify(0,builder.build());
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {
        String pushString = intent.getStringExtra("com.parse.Data");

        AppLogger.logIgnored(getClass(), "Push received: " + pushString);

        // A missing or empty payload is ignored. The null check after parsing covers a payload
        // that is the JSON literal null.
        if (!TextUtils.isEmpty(pushString)) {
            Gson gson = new Gson();

            PushModel pushModel = gson.fromJson(pushString, PushModel.class);

            if (pushModel != null) {
                showNotification(context, pushModel);
                // The app-open event is sent to Parse analytics when the push arrives, not when
                // the user taps it.
                ParseAnalytics.trackAppOpenedInBackground(intent);
            }
        }
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {

    }
}
