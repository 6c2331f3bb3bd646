/*
 * Builds the settings rows from AppSettings in onCreate and hands them to SettingAdapter, with a
 * SettingItemClickListener for clicks. The items and the adapter stay package-visible. The rows
 * are fixed in number and order, and each summary shows the current value of its setting.
 */
package com.midedor.fake.call;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.adapter.SettingAdapter;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.NotifyItem;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.LanguageList;

import java.util.ArrayList;

/**
 * The settings list. Each row is a NotifyItem whose code is the row's title string id and whose
 * label is its summary; SettingItemClickListener acts on the clicks.
 */
public class SettingActivity extends ParentActivity {
    ArrayList items;
    SettingAdapter adapter;
    private ListView listView;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(R.string.settings_title).setNavigationIcon(R.drawable.ic_action_back_light);
        listView = (ListView) findViewById(R.id.setting_list);

        AppSettings settings = AppSettings.getInstance(this);
        items = new ArrayList();
        // The summary is the current time in the chosen date format, giving a preview of that
        // format.
        items.add(new NotifyItem(R.string.date_format, AppUtils.getInstance().formatDate(this, locale,
                System.currentTimeMillis(), settings.getDateFormatIndex())));
        // The saved language index picks the name from the array LanguageList gives, so the index
        // must fall inside that array.
        items.add(new NotifyItem(R.string.language,
                LanguageList.getLanguageNames(this)[settings.getLanguageIndex()]));
        // The three-argument constructor enables the item: SettingAdapter shows a checkbox on
        // enabled rows.
        NotifyItem callLogItem = new NotifyItem(R.string.insert_call_log, "", false);
        callLogItem.setChecked(settings.getInsertCallLog());
        items.add(callLogItem);
        // Concatenating with "" turns the int version code into the label string.
        items.add(new NotifyItem(R.string.version, "" + CallUtils.getVersionCode(this)));
        // An empty label makes SettingAdapter hide the summary line.
        items.add(new NotifyItem(R.string.rate_us, ""));
        items.add(new NotifyItem(R.string.feedback, ""));

        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SettingItemClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
