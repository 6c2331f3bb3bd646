/*
 * Keeps a text label in step with a date picker by showing the newly picked date in the user's
 * chosen date format each time it changes.
 */
package com.midedor.fake.call.fragment;

import android.widget.DatePicker;
import android.widget.TextView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.model.AppSettings;

import java.util.Calendar;

class DateChangedListener implements DatePicker.OnDateChangedListener {

    final FragmentMessage message;
    final TextView textView;

    DateChangedListener(FragmentMessage message, TextView textView) {
        this.message = message;
        this.textView = textView;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // Only the year, month and day are set, so the calendar keeps the current time of day. The
        // label shows only the date, so that time never appears.
        cal.set(year, monthOfYear, dayOfMonth);
        textView.setText(AppUtils.getInstance().formatDate(message.getActivity(), ParentActivity.locale,
                cal.getTimeInMillis(),
                AppSettings.getInstance(message.getActivity()).getDateFormatIndex()));
    }

}
