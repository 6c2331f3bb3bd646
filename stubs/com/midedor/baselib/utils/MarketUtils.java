/*
 * Replaces the maker's library com.midedor.baselib (not served): opens an app's page in the
 * market app, or on the web when no market app is installed.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    private static MarketUtils instance;

    public static MarketUtils getInstance() {
        if (instance == null) {
            instance = new MarketUtils();
        }
        return instance;
    }

    public void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        context.startActivity(intent);
    }
}
