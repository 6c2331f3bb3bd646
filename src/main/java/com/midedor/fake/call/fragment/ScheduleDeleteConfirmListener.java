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
    public void onClick(DialogInterface dialog, int id1) {
        // Type is read from records at the stored position, so the list must not change while the
        // dialog is open. Type 0 is a call; type 1 is a message whose alarm id is negated. Other
        // types delete nothing.
        switch (((CallRecord) schedule.records.get(position)).getType()) {
            case 0:
                ScheduleAlarmManager.getInstance().cancelAlarm(schedule.getActivity(), id);
                ContactLoader.getInstance().deleteCall(schedule.getActivity(), id);
                break;
            case 1:
                ScheduleAlarmManager.getInstance().cancelAlarm(schedule.getActivity(), id * -1);
                ContactLoader.getInstance().deleteMessage(schedule.getActivity(), id);
                break;
        }
        // The list is reloaded, then the remaining alarms are rescheduled from the updated stores.
        schedule.reloadList();
        // update Alarm
        ScheduleAlarmManager.getInstance().updateAlarms(schedule.getActivity());
        dialog.dismiss();
    }

}
