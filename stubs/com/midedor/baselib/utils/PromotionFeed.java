/*
 * Stand-in for the maker's promotion-feed server (part of the library com.midedor.baselib, not
 * served): lists the launchable apps installed on this device.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.midedor.baselib.model.AppItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PromotionFeed {

    /** Every launchable app but this one, once each, sorted by name. */
    public static ArrayList<AppItem> getApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(launcher, 0);

        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        HashSet<String> seen = new HashSet<String>();
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            String name = info.activityInfo.applicationInfo.loadLabel(pm).toString();
            String iconUrl = "android.resource://" + packageName + "/" + info.getIconResource();
            apps.add(new AppItem(packageName, name, iconUrl));
        }

        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return apps;
    }
}
