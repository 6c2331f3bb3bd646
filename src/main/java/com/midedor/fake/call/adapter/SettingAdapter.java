/*
 * Draws each NotifyItem as a settings row, hiding the summary when the label is empty and the
 * checkbox when the item is not enabled. Every view's visibility is set in both branches because
 * rows are recycled.
 */
package com.midedor.fake.call.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.model.NotifyItem;

import java.util.ArrayList;

/**
 * Rows of the settings list: title (the item's code, a string id) and summary (its label).
 * Enabled items carry a checkbox that shows their checked state.
 */
public class SettingAdapter extends ItemAdapter {
    public SettingAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        NotifyItem item = (NotifyItem) items.get(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.item_title);
        TextView summaryText = (TextView) convertView.findViewById(R.id.item_summary);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_check);

        // getCode is passed as an int, so it is read as a string resource id; for example,
        // R.string.language shows that string's text.
        titleText.setText(item.getCode());
        if (item.getLabel().equals("")) {
            summaryText.setVisibility(View.GONE);
        } else {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(item.getLabel());
        }
        if (item.getEnabled()) {
            checkBox.setVisibility(View.VISIBLE);
            // Shows the checked state stored in the NotifyItem at the time the row is drawn.
            checkBox.setChecked(item.getChecked());
        } else {
            checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
