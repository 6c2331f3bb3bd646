/*
 * Handles a pick in the date-format dialog opened by SettingItemClickListener. A new index
 * relabels the tapped setting row, refreshes the list, then stores and saves the index, and the
 * dialog closes either way.
 */
package com.midedor.fake.call;

import android.content.DialogInterface;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.NotifyItem;
import com.midedor.fake.call.util.Analytics;

class DateFormatClickListener implements DialogInterface.OnClickListener {
    final SettingItemClickListener parent;
    final NotifyItem item;

    DateFormatClickListener(SettingItemClickListener itemClickListener, NotifyItem settingItem) {
        this.parent = itemClickListener;
        this.item = settingItem;
    }

    /**
     * which is a position in AppUtils' date-pattern list. Picking the current format only closes
     * the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != AppSettings.getInstance(parent.activity).getDateFormatIndex()) {
            Analytics.logEvent(parent.activity, "设置页面/日期格式");
            // The label previews the choice by formatting the current time with pattern which. For
            // example, picking 2 while 0 is stored shows "now" in pattern 2.
            this.item.setLabel(AppUtils.getInstance().formatDate(parent.activity, ParentActivity.locale, System.currentTimeMillis(), which));
            parent.activity.adapter.notifyDataSetChanged();
            AppSettings.getInstance(parent.activity).setDateFormatIndex(which);
            AppSettings.getInstance(parent.activity).saveSettings(parent.activity);
        }
        dialog.dismiss();
    }
}
