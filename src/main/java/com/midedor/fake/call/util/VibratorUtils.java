/*
 * Starts and stops vibration through a single cached Vibrator service.
 */
package com.midedor.fake.call.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {

    private static Vibrator vibrator = null;

    private static Vibrator getVibrator(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    public static void vibrate(Context context, boolean repeat) {
        if (repeat) {
            // The pattern waits 1000 ms and then vibrates 1000 ms; repeat index 0 loops it until
            // cancelVibrate.
            getVibrator(context).vibrate(new long[]{1000, 1000, 1000, 1000}, 0);
        } else {
            // Waits 100 ms, buzzes 10 ms, pauses 100 ms, buzzes 1000 ms, then stops because repeat
            // is -1.
            getVibrator(context).vibrate(new long[]{100, 10, 100, 1000}, -1);
        }
    }

    public static void cancelVibrate(Context context) {
        getVibrator(context).cancel();
    }


}
