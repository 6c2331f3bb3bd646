/*
 * Draws schedule rows from a list of CallRecord that already holds the two group headers. Every
 * row uses one layout: a header shows only item_header, while any other record hides it and shows
 * the body with name, number, time, kind and message. The time uses ParentActivity.locale and the
 * date format saved in AppSettings. getItemId gives the record id, so callers act on records
 * rather than positions.
 */
package com.midedor.fake.call.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.CallRecord;

import java.util.ArrayList;

/**
 * Rows of the schedule list. Ids -100000000 and -200000000 are the headers of the upcoming and
 * past groups; every other row is a call (type 0), an SMS (1) or an MMS (2).
 */
public class ScheduleAdapter extends ItemAdapter {
    public ScheduleAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    /**
     * The record's id: FragmentSchedule deletes by it and skips the header ids.
     */
    @Override
    public long getItemId(int position) {
        return ((CallRecord) items.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled between headers and records, so each branch below sets both
            // visibilities itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        }
        CallRecord record = (CallRecord) items.get(position);
        TextView headerText = (TextView) convertView.findViewById(R.id.item_header);
        View bodyLayout = convertView.findViewById(R.id.item_body);

        if (record.getId() == -100000000L || record.getId() == -200000000L) {
            headerText.setVisibility(View.VISIBLE);
            bodyLayout.setVisibility(View.GONE);
            // Id -100000000 titles the upcoming group, and any other header id the past group.
            headerText.setText(record.getId() == -100000000L ? R.string.schedule_upcoming : R.string.schedule_past);
            return convertView;
        }
        headerText.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.VISIBLE);

        TextView nameText = (TextView) convertView.findViewById(R.id.name);
        TextView numberText = (TextView) convertView.findViewById(R.id.number);
        TextView timeText = (TextView) convertView.findViewById(R.id.item_time);
        TextView kindText = (TextView) convertView.findViewById(R.id.item_kind);
        TextView messageText = (TextView) convertView.findViewById(R.id.item_text);

        // A record without a name is titled by its number, which then is not repeated below.
        if (record.getName().equals("")) {
            nameText.setText(record.getNumber());
            numberText.setVisibility(View.GONE);
        } else {
            nameText.setText(record.getName());
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(record.getNumber());
        }
        // Date and time together, in the date format chosen in the settings.
        timeText.setText(AppUtils.getInstance().formatDateTime(context, ParentActivity.locale,
                record.getTimestamp(), AppSettings.getInstance(context).getDateFormatIndex()));

        // Any type other than 1 or 2, including 0, is labelled as a call.
        switch (record.getType()) {
            case 1:
                kindText.setText(R.string.schedule_sms);
                break;
            case 2:
                kindText.setText(R.string.schedule_mms);
                break;
            default:
                kindText.setText(R.string.schedule_call);
                break;
        }
        // A message shows its text; a call has none.
        if (record.getType() != 0 && !record.getMessage().equals("")) {
            // For example, type 1 with text "Hi" shows "Hi", while type 0 with any text, or type 1
            // with "", takes the else branch and hides the line.
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(record.getMessage());
        } else {
            messageText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
