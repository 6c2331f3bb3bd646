/*
 * Confirms the custom date and time dialog on the message screen. It marks the custom time option
 * as selected, builds an epoch deadline from the date and time pickers, stores it on the message
 * and shows it as the custom button's label.
 */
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
        // The dialog is dismissed first, so the later updates happen on the screen beneath it.
        dialog.dismiss();
        // The custom date and time choice; its button shows the chosen moment.
        message.message.setTimeSelect(message.customTimeIndex);
        message.updateTimeSelection();
        // convert day month and year to calendar
        // get the epoch time
        final Calendar datePick = Calendar.getInstance();
        // MONTH is 0-based like the picker's, and the picker's hour is 0-23 like HOUR_OF_DAY.
        datePick.set(Calendar.YEAR, datePicker.getYear());
        datePick.set(Calendar.MONTH, datePicker.getMonth());
        datePick.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        datePick.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        datePick.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // Seconds and milliseconds are zeroed so the deadline falls exactly on the picked minute.
        // For example, 14:05 becomes 14:05:00.000 rather than carrying the current second.
        datePick.set(Calendar.SECOND, 0);
        datePick.set(Calendar.MILLISECOND, 0);

        // The deadline must be stored before the label is built, because the text reads it back
        // through getDeadline.
        message.message.setDeadline(datePick.getTimeInMillis());
        // The label is the formatted date and the formatted time joined by a space.
        message.timeButtons[message.customTimeIndex].setText(AppUtils.getInstance().formatDate(message.getActivity(), ParentActivity.locale,
                message.message.getDeadline(),
                AppSettings.getInstance(message.getActivity()).getDateFormatIndex()) + " " + AppUtils.getInstance().formatTime(message.getActivity(), ParentActivity.locale, message.message.getDeadline()));
    }

}
