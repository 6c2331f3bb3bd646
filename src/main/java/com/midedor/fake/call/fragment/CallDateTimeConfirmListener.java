package com.midedor.fake.call.fragment;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.model.AppSettings;

import java.util.Calendar;

class CallDateTimeConfirmListener implements DialogInterface.OnClickListener {
    final FragmentCall call;
    final DatePicker picker;
    final TimePicker timePicker;

    CallDateTimeConfirmListener(FragmentCall fragmentCall, DatePicker datePicker, TimePicker timePicker) {
        call = fragmentCall;
        picker = datePicker;
        this.timePicker = timePicker;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Time option 5 is the custom slot, and its label is timeOptionViews[5] below.
        call.callSettings.setTimeSelect(5);
        call.highlightTimeOption();
        Calendar instance = Calendar.getInstance();
        // The Calendar field numbers used are 1 for YEAR, 2 for MONTH (zero-based, like the
        // picker), 5 for DAY_OF_MONTH, 11 for HOUR_OF_DAY, 12 for MINUTE, 13 for SECOND and 14 for
        // MILLISECOND.
        instance.set(1, picker.getYear());
        instance.set(2, picker.getMonth());
        instance.set(5, picker.getDayOfMonth());
        instance.set(11, timePicker.getCurrentHour());
        instance.set(12, timePicker.getCurrentMinute());
        // Zeroing seconds and milliseconds puts the deadline exactly on the chosen minute. For
        // example, a pick of 14:30 gives 14:30:00.000.
        instance.set(13, 0);
        instance.set(14, 0);
        call.callSettings.setDeadline(instance.getTimeInMillis());
        call.timeOptionViews[5].setText(
                AppUtils.getInstance()
                        .formatDate(call.getActivity(), ParentActivity.locale, call.callSettings.getDeadline(),
                                AppSettings.getInstance(call.getActivity()).getDateFormatIndex()) + " " + AppUtils.getInstance()
                        .formatTime(call.getActivity(), ParentActivity.locale, call.callSettings.getDeadline()));
    }
}
