/*
 * Lazily created singleton that wakes the device for a call screen. acquireWakeLock takes a full
 * wake lock that turns the screen on and disables the keyguard, keepScreenOn sets window flags on
 * an activity, and release undoes both locks. Both lock objects are kept between calls, so release
 * is expected after acquireWakeLock.
 */
package com.midedor.fake.call.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

public class ScreenWakeHelper {

    private PowerManager.WakeLock wakeLock = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;


    private static ScreenWakeHelper instance;

    public static ScreenWakeHelper getInstance() {
        if (instance == null) {
            instance = new ScreenWakeHelper();
        }
        return instance;
    }

    private ScreenWakeHelper() {

    }

    public void acquireWakeLock(Context context) {
        @SuppressWarnings("deprecation")
        int levelAndFlags = PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE;
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(levelAndFlags, "wakelock");
        }
        // With reference counting turned off, several acquire calls are undone by a single
        // release.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) context
                    .getSystemService(Activity.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock("");
        }
        keyguardLock.disableKeyguard();
    }

    public void keepScreenOn(Activity activity){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }


    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Clearing both fields makes the next acquireWakeLock create fresh locks.
        wakeLock = null;

        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        keyguardLock = null;
    }


}
