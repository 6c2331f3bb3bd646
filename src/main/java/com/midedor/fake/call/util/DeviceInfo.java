/*
 * Holds the incoming-call style shared by the call screens. The one instance reads the saved
 * choice at first use; when none is saved, it picks a default from the running API level. The
 * styles table gives each type id an API range, used both for that default and for the labels
 * listed in settings. styleNames gives each id its text at index id minus 1. setUiType changes
 * only memory, so save must follow for the choice to persist.
 */
package com.midedor.fake.call.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.midedor.fake.call.R;
import com.midedor.fake.call.model.PhoneLabel;

import java.util.ArrayList;

/**
 * The incoming-call style in use (1..12), kept in the app's preferences. Until one is chosen, the
 * style is the first whose Android versions hold this device's.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    /**
     * typeId, then the lowest and highest API level of the phones that look like it, in typeId
     * order. The Android 5.0 look has no upper bound: later versions kept its layout.
     */
    private static final int[][] styles = {
            {1, 21, 24},                 // Samsung S6
            {2, 19, 20},                 // Android 4.4
            {3, 16, 18},                 // Android 4.1-4.3
            {4, 21, Integer.MAX_VALUE},  // Android 5.0
            {5, 17, 19},                 // Samsung S4
            {6, 15, 18},                 // Samsung S3
            {7, 19, 23},                 // Samsung S5
            {8, 14, 15},                 // Android 4.0
            {9, 9, 10},                  // Android 2.3
            {10, 10, 16},                // Samsung S2
            {11, 7, 10},                 // Samsung S1
            {12, 21, 22},                // Samsung S4 (Android 5.0)
    };

    /**
     * Indexed by typeId - 1, so its order must match the ids in styles.
     */
    private static final int[] styleNames = {
            R.string.style_samsung_s6,
            R.string.style_android_44x,
            R.string.style_android_41x_43x,
            R.string.style_android_50x,
            R.string.style_samsung_s4,
            R.string.style_samsung_s3,
            R.string.style_samsung_s5,
            R.string.style_android_40x,
            R.string.style_android_23x,
            R.string.style_samsung_s2,
            R.string.style_samsung_s1,
            R.string.style_samsung_s4_50x,
    };

    private int uiType;
    /**
     * The resources of the latest caller, so the names follow the language of the screen asking.
     */
    private Resources resources;

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        // Refreshed on every call, even when the instance already exists, so labels use the latest
        // caller's resources.
        instance.resources = context.getResources();
        return instance;
    }

    private DeviceInfo(Context context) {
        // 0 is the preference default and no style's id, so it marks that nothing was saved.
        uiType = CallUtils.getPreferences(context).getInt("ui_type", 0);
        if (uiType == 0) {
            uiType = getDefaultType();
        }
    }

    private int getDefaultType() {
        // The first matching row wins, so table order settles overlaps: API 23 gives 1, API 25
        // passes rows 1 to 3 and gives 4, API 19 gives 2, and API 9 gives 9.
        for (int i = 0; i < styles.length; i++) {
            if (Build.VERSION.SDK_INT >= styles[i][1] && Build.VERSION.SDK_INT <= styles[i][2]) {
                return styles[i][0];
            }
        }
        // Older than every style: the oldest look.
        return 11;
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public void save(Context context) {
        // commit writes synchronously, so the choice is stored when this returns.
        CallUtils.getPreferences(context).edit().putInt("ui_type", uiType).commit();
    }

    public String getPhoneLabel(int typeId) {
        // typeId must be 1 to 12; 4, for example, reads styleNames[3].
        return resources.getString(styleNames[typeId - 1]);
    }

    public String getIncomingUiName() {
        return getPhoneLabel(uiType);
    }

    public ArrayList<PhoneLabel> getPhoneLabels(Context context) {
        ArrayList<PhoneLabel> labels = new ArrayList<PhoneLabel>();
        for (int i = 0; i < styles.length; i++) {
            // One label per style row, in typeId order, each carrying its API range.
            labels.add(new PhoneLabel(context, styles[i][0], styles[i][1], styles[i][2]));
        }
        return labels;
    }
}
