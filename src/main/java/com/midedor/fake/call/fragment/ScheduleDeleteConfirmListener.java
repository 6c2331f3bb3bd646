package com.midedor.fake.call.fragment;

import android.content.DialogInterface;

import com.midedor.fake.call.model.CallRecord;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.ScheduleAlarmManager;

class ScheduleDeleteConfirmListener implements DialogInterface.OnClickListener {

    final FragmentSchedule schedule;
    final int position;
    final long id;

    ScheduleDeleteConfirmListener(FragmentSchedule schedule, int position, long id) {
        this.schedule = schedule;
        this.position = position;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Type is read from scheduleItems at the stored position, so the list must not change
        // while the dialog is open. Type 0 is a call; types 1 (SMS) and 2 (MMS) are messages whose
        // alarm id is negated.
        switch (((CallRecord) schedule.scheduleItems.get(position)).getType()) {
            case 0:
                ScheduleAlarmManager.getInstance().cancelAlarm(schedule.getActivity(), id);
                ContactLoader.getInstance().deleteCall(schedule.getActivity(), id);
                break;
            case 1:
            case 2:
                ScheduleAlarmManager.getInstance().cancelAlarm(schedule.getActivity(), id * -1);
                ContactLoader.getInstance().deleteMessage(schedule.getActivity(), id);
                break;
        }
        // The list is reloaded, then the remaining alarms are rescheduled from the updated stores.
        schedule.refresh();
        // update Alarm
        ScheduleAlarmManager.getInstance().updateAlarms(schedule.getActivity());
        dialog.dismiss();
    }

}
