/*
 * Toggles whether the date picker is hidden and stores the flag in the AppSettings singleton. It
 * then has FragmentCall show or hide the given picker and date label to match.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.midedor.fake.call.model.AppSettings;

class DatePickerClickListener implements View.OnClickListener {
    final FragmentCall call;
    final DatePicker picker;
    final TextView dateText;

    DatePickerClickListener(FragmentCall fragmentCall, DatePicker datePicker, TextView textView) {
        call = fragmentCall;
        picker = datePicker;
        dateText = textView;
    }

    /**
     * The hide-date flag is toggled and saved before the view update, so the choice persists
     * across sessions.
     */
    public void onClick(View view) {
        // Reads the current flag and writes its inverse, so each click flips it from false to true
        // or back.
        AppSettings.getInstance(call.getActivity()).setHideDate(!AppSettings.getInstance(call.getActivity()).getHideDate());
        AppSettings.getInstance(call.getActivity()).saveSettings(call.getActivity());
        call.updateDatePickerVisibility(picker, dateText);
    }
}
