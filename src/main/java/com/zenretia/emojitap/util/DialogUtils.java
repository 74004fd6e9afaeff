package com.zenretia.emojitap.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

public class DialogUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastFromResource(Context context, int resId) {
        // The id must name a string resource, or getString throws.
        showToast(context, context.getString(resId));
    }

    /**
     * Shows the input view under the title with OK and Cancel; both buttons go to the listener,
     * which tells them apart by BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public static void showInputDialog(Activity activity, String title, View input, DialogInterface.OnClickListener listener) {
        // The input view must not already have a parent, or adding it to the dialog fails. The
        // dialog closes itself after either button.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }
}
