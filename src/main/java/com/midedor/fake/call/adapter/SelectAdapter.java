/*
 * Draws one row per PhoneLabel with its label and a radio button. The mark is worked out on each
 * draw from DeviceInfo's current UI type, so once the choice changes, a notifyDataSetChanged shows
 * it without touching the items.
 */
package com.midedor.fake.call.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.model.PhoneLabel;
import com.midedor.fake.call.util.DeviceInfo;

import java.util.ArrayList;

/**
 * Rows of the incoming-call styles; the style in use is marked.
 */
public class SelectAdapter extends ItemAdapter {
    public SelectAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select, parent, false);
        }
        PhoneLabel label = (PhoneLabel) items.get(position);
        TextView titleText = (TextView) convertView.findViewById(R.id.item_title);
        RadioButton mark = (RadioButton) convertView.findViewById(R.id.item_mark);
        titleText.setText(label.getLabel());
        // Checked only when the label's type id equals the stored UI type; a row whose id matches
        // nothing stays unmarked.
        mark.setChecked(label.getTypeId() == DeviceInfo.getInstance(context).getUiType());
        return convertView;
    }
}
