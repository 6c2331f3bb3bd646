/*
 * Sends a long press on a schedule row to the same delete confirmation as a tap.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.AdapterView;

class ScheduleItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FragmentSchedule schedule;

    ScheduleItemLongClickListener(FragmentSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
        schedule.confirmDelete(position, id);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

}
