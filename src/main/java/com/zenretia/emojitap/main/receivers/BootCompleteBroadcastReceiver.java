/*
 * Whenever it receives a broadcast, starts the emoji service only if the stored preference marks
 * the service as enabled. The intent's action is not examined.
 */
package com.zenretia.emojitap.main.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.util.Prefs;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = Prefs.isServiceEnabled(context);

        if (enabled) {
            EmojiTapApplication.startEmojiService(context);
        }
    }
}
