/*
 * Dispatches taps on SettingActivity's list by each NotifyItem's code, which is a string resource
 * id. Date format and language open single-choice dialogs, whose picks go to
 * DateFormatClickListener and LanguageClickListener; each is given this listener, for its
 * activity, and the tapped item to relabel. The call-log switch is toggled inline, version and
 * rate us open this app's own market entry, and feedback goes through FeedbackHelper. Each handled
 * code logs an analytics event first, and any other code is ignored.
 */
package com.midedor.fake.call;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.baselib.utils.FeedbackHelper;
import com.midedor.baselib.utils.MarketUtils;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.NotifyItem;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.LanguageList;

class SettingItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity activity;

    SettingItemClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is found by position in activity.items, which must match the adapter's
        // order.
        NotifyItem settingItem = (NotifyItem) this.activity.items.get(position);
        switch (settingItem.getCode()) {
            default:
                return;
            case R.string.date_format:
                Analytics.logEvent(this.activity, "设置页面/日期格式");
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(R.string.select_date_format_title);
                // The choices come from AppUtils' date patterns, and the checked item is the
                // stored date-format index. Dialog positions and stored indices must match.
                builder.setSingleChoiceItems(AppUtils.getInstance().getDateFormats(this.activity, ParentActivity.locale),
                        AppSettings.getInstance(this.activity).getDateFormatIndex(), new DateFormatClickListener(this, settingItem));
                builder.show();
                return;
            // The language dialog has no title, and its checked row is the stored language index.
            case R.string.language:
                Analytics.logEvent(this.activity, "设置页面/点击切换语言");
                AlertDialog.Builder languageBuilder = new AlertDialog.Builder(this.activity);
                languageBuilder.setSingleChoiceItems(LanguageList.getLanguageNames(this.activity),
                        AppSettings.getInstance(this.activity).getLanguageIndex(), new LanguageClickListener(this, settingItem));
                languageBuilder.show();
                return;
            case R.string.insert_call_log:
                Analytics.logEvent(this.activity, "设置页面/插入通话记录");
                // The stored flag is flipped and saved at once. The row's check is then read back
                // from AppSettings, so it shows the saved value.
                AppSettings.getInstance(this.activity).setInsertCallLog(!AppSettings.getInstance(this.activity).getInsertCallLog());
                AppSettings.getInstance(this.activity).saveSettings(this.activity);
                settingItem.setChecked(AppSettings.getInstance(this.activity).getInsertCallLog());
                this.activity.adapter.notifyDataSetChanged();
                return;
            // Version and rate us do the same thing and differ only in the analytics event.
            case R.string.version:
                Analytics.logEvent(this.activity, "设置页面/点击版本号");
                MarketUtils.getInstance().openMarket(this.activity, this.activity.getPackageName());
                return;
            case R.string.rate_us:
                Analytics.logEvent(this.activity, "设置页面/点击评价我们");
                MarketUtils.getInstance().openMarket(this.activity, this.activity.getPackageName());
                return;
            // Feedback leaves the switch and reaches the lines below; unlisted codes return in
            // default.
            case R.string.feedback:
         }
        Analytics.logEvent(this.activity, "设置页面/点击反馈");
        // The feedback subject is the app name from resources.
        new FeedbackHelper().sendFeedback(this.activity, this.activity.getString(R.string.app_name), "support@feedback.example");
    }
}
