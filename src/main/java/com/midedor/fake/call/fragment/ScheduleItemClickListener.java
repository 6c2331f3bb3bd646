/*
 * Sends a tap on a schedule row to the fragment's delete confirmation, passing the row position
 * and the adapter's id.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.AdapterView;

class ScheduleItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentSchedule schedule;

    ScheduleItemClickListener(FragmentSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        schedule.confirmDelete(position, id);
    }

}
