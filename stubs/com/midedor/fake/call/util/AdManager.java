/*
 * Stand-in for the ad network: no ad is loaded or shown.
 */
package com.midedor.fake.call.util;

import android.app.Activity;
import android.view.ViewGroup;

public class AdManager {

    /** Leaves the ad layout as it is. */
    public static void loadAd(Activity activity, ViewGroup layout) {
    }
}
