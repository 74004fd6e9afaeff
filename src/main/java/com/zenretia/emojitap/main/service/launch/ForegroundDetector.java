/*
 * Polls on a Handler every 500 ms to find which share-target app, if any, is in front, and reports
 * changes to a ForegroundListener. The target list is built once in the constructor from the apps
 * that handle share intents, minus the NFC package. Each run reads the front packages by one of
 * two methods chosen by DeviceUtils, keeps the first that is a share target, and compares it with
 * currentPackage. onAppShown fires only on a change from none to a match, and onAppHidden only on
 * a change from a match to none. In sticker mode nothing is polled: run calls onAppShown(null)
 * once and does not re-post itself.
 */
package com.zenretia.emojitap.main.service.launch;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import com.zenretia.emojitap.util.DeviceUtils;
import com.zenretia.emojitap.util.ShareHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForegroundDetector implements Runnable {
    private ActivityManager activityManager;
    /**
     * Last matched share target, or null when none. Moving from one target straight to another
     * updates it without calling either listener method.
     */
    private String currentPackage;
    private List<String> shareTargetPackages;
    private Context context;
    private Handler handler;
    private ForegroundListener listener;

    public interface ForegroundListener {
        void onAppShown(String pkg);

        void onAppHidden();
    }

    public ForegroundDetector(Context context, Handler handler, ForegroundListener listener) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.shareTargetPackages = new ArrayList<>();
        // Holds one entry per share activity, so a package with several share activities appears
        // more than once; contains() is unaffected.
        for (ResolveInfo info : ShareHelper.queryShareTargets(context)) {
            this.shareTargetPackages.add(info.activityInfo.packageName);
        }
        this.shareTargetPackages.remove("com.android.nfc");
        for (String pkg : this.shareTargetPackages) {
            Log.e("DetectAppLaunchTask", pkg);
        }
    }

    private String[] getTopPackages() {
        // Takes the package of the top activity of the most recent task as a one-element array. It
        // needs activityManager, which run sets first.
        return new String[]{this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName()};
    }

    /**
     * Finds the foreground process whose hidden processState field reads 2 and returns its
     * packages. If the field cannot be read, processState stays null, no process matches, and an
     * empty array comes back, which run treats as no share target in front.
     */
    private String[] getForegroundPackages() {
        RunningAppProcessInfo topProcess = null;
        Field processStateField = null;
        try {
            processStateField = RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
        }
        for (RunningAppProcessInfo appInfo : ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            // REASON_UNKNOWN skips processes in the foreground only because of a client.
            if (appInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appInfo.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
                Integer processState = null;
                if (processStateField != null) {
                    try {
                        processState = processStateField.getInt(appInfo);
                    } catch (Exception e2) {
                    }
                }
                // 2 is the hidden PROCESS_STATE_TOP
                if (processState != null && processState == 2) {
                    topProcess = appInfo;
                    break;
                }
            }
        }
        // A set removes duplicate names from the process's package list.
        Set<String> packages = new HashSet<>();
        if (topProcess != null) {
            packages.addAll(Arrays.asList(topProcess.pkgList));
        }
        return packages.toArray(new String[packages.size()]);
    }

    @Override
    public void run() {
        String[] topPackages;

        // Refreshed on every run, before either lookup method uses it.
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

        if (DeviceUtils.isStickerMode()) {
            topPackages = null;
        } else if (DeviceUtils.usesProcessScan()) {
            topPackages = getForegroundPackages();
        } else {
            topPackages = getTopPackages();
        }
        if (topPackages != null) {
            // The first front package that is a share target wins; later ones are ignored.
            String[] matchedPackage = new String[]{null};
            for (String pkg : topPackages) {
                if (this.shareTargetPackages.contains(pkg)) {
                    matchedPackage = new String[]{pkg};
                    break;
                }
            }
            String topPackage = matchedPackage[0];
            if (topPackage != null) {
                // For example, reading null, then a share target, then another target, then none
                // gives onAppShown for the first target, nothing for the second, then onAppHidden.
                if (this.currentPackage == null && this.listener != null) {
                    this.listener.onAppShown(topPackage);
                }
                this.currentPackage = topPackage;
            } else {
                if (!(this.currentPackage == null || this.listener == null)) {
                    this.listener.onAppHidden();
                }
                this.currentPackage = null;
            }
            // Re-posting happens only on this polling path, so sticker mode stops after one run.
            this.handler.postDelayed(this, 500);
            return;
        }
        if (DeviceUtils.isStickerMode() && this.listener != null) {
            this.listener.onAppShown(null);
        }
    }
}
