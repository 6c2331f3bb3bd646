/*
 * Handles a pick in the language dialog built by SettingItemClickListener, where which is a
 * position both in LanguageList's names and in the stored language index.
 */
package com.midedor.fake.call;

import android.app.Activity;
import android.content.DialogInterface;

import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.NotifyItem;
import com.midedor.fake.call.util.LanguageList;

class LanguageClickListener implements DialogInterface.OnClickListener {
    final SettingItemClickListener parent;
    final NotifyItem item;

    LanguageClickListener(SettingItemClickListener itemClickListener, NotifyItem
            settingItem) {
        this.parent = itemClickListener;
        this.item = settingItem;
    }

    /**
     * Picking the current language only closes the dialog. A new choice is saved, and then the
     * activity finishes with RESULT_OK.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != AppSettings.getInstance(parent.activity).getLanguageIndex()) {
            // The index is stored and saved before the label changes and before finish(), so it
            // persists before the activity ends.
            AppSettings.getInstance(parent.activity).setLanguageIndex(which);
            AppSettings.getInstance(parent.activity).saveSettings(parent.activity);
            // The label reads the same names array the dialog showed, so which indexes both.
            item.setLabel(LanguageList.getLanguageNames(parent.activity)[which]);
            parent.activity.adapter.notifyDataSetChanged();
            parent.activity.setResult(Activity.RESULT_OK);
            parent.activity.finish();
        }
        dialog.dismiss();
    }
}
