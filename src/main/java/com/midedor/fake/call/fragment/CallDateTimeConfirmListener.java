/*
 * Confirms FragmentCall's custom date-and-time dialog. It selects the custom time option, builds
 * the deadline from the date and time pickers, stores it in the fragment's callSettings and writes
 * it as the custom option's label. The fragment's callSettings, optionCustom, timeOptionViews and
 * highlightTimeOption are used directly.
 */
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
        // Dismissed first; the steps after it only read the pickers, which keep their values.
        dialogInterface.dismiss();
        // The custom slot's label is set to the chosen moment below.
        call.callSettings.setTimeSelect(call.optionCustom);
        // Called after setTimeSelect so that the highlight follows the new selection.
        call.highlightTimeOption();
        Calendar cal = Calendar.getInstance();
        // MONTH is zero-based, like the picker's.
        cal.set(Calendar.YEAR, picker.getYear());
        cal.set(Calendar.MONTH, picker.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
        // HOUR_OF_DAY takes the 0 to 23 hour the TimePicker reports.
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // Zeroing seconds and milliseconds puts the deadline exactly on the chosen minute. For
        // example, a pick of 14:30 gives 14:30:00.000.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        call.callSettings.setDeadline(cal.getTimeInMillis());
        // The label is the date in the chosen format, a space, then the time, both read back from
        // the stored deadline.
        call.timeOptionViews[call.optionCustom].setText(
                AppUtils.getInstance()
                        .formatDate(call.getActivity(), ParentActivity.locale, call.callSettings.getDeadline(),
                                AppSettings.getInstance(call.getActivity()).getDateFormatIndex()) + " " + AppUtils.getInstance()
                        .formatTime(call.getActivity(), ParentActivity.locale, call.callSettings.getDeadline()));
    }
}
