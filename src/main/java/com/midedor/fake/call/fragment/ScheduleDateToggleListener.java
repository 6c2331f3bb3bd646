/*
 * Toggles whether the date picker is hidden on the message screen. It flips the stored flag, saves
 * it, then lets the fragment redraw the picker and its arrow from the new value.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.midedor.fake.call.model.AppSettings;

class ScheduleDateToggleListener implements View.OnClickListener {

    final FragmentMessage message;
    final DatePicker picker;
    final TextView textView;

    ScheduleDateToggleListener(FragmentMessage message, DatePicker picker, TextView textView) {
        this.message = message;
        this.picker = picker;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        AppSettings.getInstance(message.getActivity()).setHideDate(!AppSettings.getInstance(message.getActivity()).getHideDate());
        // The setting is saved before the redraw, so the state on screen matches what persists.
        AppSettings.getInstance(message.getActivity()).saveSettings(message.getActivity());
        message.updateDatePickerArrow(picker, textView);
    }

}
