/*
 * Handles a tap in MoreAppActivity's list by passing the tapped app's package name to
 * MarketUtils.openMarket, then logs an analytics event that ends with that package name.
 */
package com.midedor.fake.call;

import android.view.View;
import android.widget.AdapterView;

import com.midedor.baselib.model.AppItem;
import com.midedor.baselib.utils.MarketUtils;
import com.midedor.fake.call.util.Analytics;

class MoreAppItemClickListener implements AdapterView.OnItemClickListener {
    final MoreAppActivity activity;

    MoreAppItemClickListener(MoreAppActivity moreAppActivity) {
        this.activity = moreAppActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes activity.apps, so that list must be in the same order as the adapter.
        AppItem appItem = (AppItem) this.activity.apps.get(position);
        MarketUtils.getInstance().openMarket(this.activity, appItem.getPackageName());
        Analytics.logEvent(this.activity, "更多软件界面/点击：" + appItem.getPackageName());
    }
}
