/*
 * Receives a broadcast and only checks whether, on KitKat or later, this app's package is the
 * default SMS package.
 */
package com.midedor.fake.call.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.midedor.fake.call.util.CallUtils;

public class MmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CallUtils.isKitKatOrLater() &&
                Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {
        }
    }
}
