/*
 * Deletes every scheduled call and message after the user confirms. It first cancels each item's
 * alarm, then removes all stored calls and messages, rebuilds the alarms and refreshes the
 * schedule list.
 */
package com.midedor.fake.call.fragment;

import android.content.DialogInterface;

import com.midedor.fake.call.model.CallRecord;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.ScheduleAlarmManager;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener {

    final FragmentSchedule schedule;

    DeleteAllConfirmListener(FragmentSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        CallRecord cRecord;

        // Alarms are cancelled while scheduleItems still holds the records. Deleting first would
        // lose the ids needed to cancel them.
        for (int i = 0; i < schedule.scheduleItems.size(); i++) {
            cRecord = (CallRecord) schedule.scheduleItems.get(i);

            // Items with either of these two ids have no alarm of their own and are skipped.
            if ((cRecord.getId() != -200000000L) && (cRecord.getId() != -100000000L)) {
                if (cRecord.getType() == 0) {
                    ScheduleAlarmManager.getInstance().cancelAlarm(schedule.getActivity(), cRecord.getId());
                } else {
                    // Message alarms are keyed by the negated id, so message 42 cancels alarm -42.
                    ScheduleAlarmManager.getInstance().cancelAlarm(schedule.getActivity(), cRecord.getId() * -1);
                }
            }
        }

        ContactLoader.getInstance().deleteAllCalls(schedule.getActivity());
        ContactLoader.getInstance().deleteAllMessages(schedule.getActivity());
        // update Alarm
        ScheduleAlarmManager.getInstance().updateAlarms(schedule.getActivity());
        // The list is refreshed only after the data is gone, so it redraws with nothing left to
        // show.
        schedule.refresh();
        dialog.dismiss();
    }

}
