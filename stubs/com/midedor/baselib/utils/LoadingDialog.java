/*
 * Replaces the maker's library com.midedor.baselib (not served): a spinning progress dialog with
 * a message, one per activity.
 */
package com.midedor.baselib.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

public class LoadingDialog {

    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<Activity, ProgressDialog>();

    public static void show(Activity activity, String message, boolean cancelable) {
        dismiss(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void dismiss(Activity activity) {
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
