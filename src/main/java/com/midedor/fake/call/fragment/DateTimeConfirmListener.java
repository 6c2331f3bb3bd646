package com.midedor.fake.call.fragment;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.model.AppSettings;

import java.util.Calendar;

class DateTimeConfirmListener implements DialogInterface.OnClickListener {

    final FragmentMessage message;
    final DatePicker datePicker;
    final TimePicker timePicker;

    DateTimeConfirmListener(FragmentMessage message, DatePicker datePicker, TimePicker timePicker) {
        this.message = message;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Option 5 is the custom date and time choice. Its button, timeButtons[5], shows the
        // chosen moment.
        message.message.setTimeSelect(5);
        message.updateTimeSelection();
        // convert day month and year to calendar
        // get the epoch time
        final Calendar datePick = Calendar.getInstance();
        // Field numbers are the Calendar constants: 1 YEAR, 2 MONTH (0-based), 5 DAY_OF_MONTH, 11
        // HOUR_OF_DAY (the picker's hour is 0-23), 12 MINUTE, 13 SECOND and 14 MILLISECOND.
        datePick.set(1, datePicker.getYear());
        datePick.set(2, datePicker.getMonth());
        datePick.set(5, datePicker.getDayOfMonth());
        datePick.set(11, timePicker.getCurrentHour());
        datePick.set(12, timePicker.getCurrentMinute());
        // Seconds and milliseconds are zeroed so the time lands exactly on the chosen minute.
        datePick.set(13, 0);
        datePick.set(14, 0);

        message.message.setDeadline(datePick.getTimeInMillis());
        message.timeButtons[5].setText(AppUtils.getInstance().formatDate(message.getActivity(), ParentActivity.locale,
                message.message.getDeadline(),
                AppSettings.getInstance(message.getActivity()).getDateFormatIndex()) + " " + AppUtils.getInstance().formatTime(message.getActivity(), ParentActivity.locale, message.message.getDeadline()));
    }

}
