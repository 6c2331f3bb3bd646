/*
 * Keeps a FragmentCall date label in step with a DatePicker. On each change it formats the picked
 * date with ParentActivity's locale and the date format from AppSettings, then writes it into the
 * given TextView.
 */
package com.midedor.fake.call.fragment;

import android.widget.DatePicker;
import android.widget.TextView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.model.AppSettings;

import java.util.Calendar;

class CallDateChangedListener implements DatePicker.OnDateChangedListener {
    final FragmentCall call;
    final TextView view;

    CallDateChangedListener(FragmentCall fragmentCall, TextView textView) {
        call = fragmentCall;
        view = textView;
    }

    /**
     * The arguments are year, zero-based month and day, matching Calendar.set(int, int, int). The
     * current time of day is kept, and only the date is shown.
     */
    public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, dayOfMonth);
        // The fragment's activity is the Context for both the formatting and the settings lookup.
        view.setText(AppUtils.getInstance()
                .formatDate(call.getActivity(), ParentActivity.locale, cal.getTimeInMillis(),
                        AppSettings.getInstance(call.getActivity()).getDateFormatIndex()));
    }
}
