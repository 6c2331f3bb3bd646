/*
 * Robolectric tests for the schedule page, the FragmentSchedule on the pager's first page. The
 * helpers store call and message rows through ContactLoader, as the other pages do, then
 * schedulePage arms the alarms through ScheduleAlarmManager and builds FakeCallActivity. The list
 * is read back as row names, with header rows read by their header text, and the alarms are read
 * by the id extra that each PendingIntent carries. Rows must be stored before schedulePage runs,
 * because alarms are armed and the list is loaded only there; rows added later need
 * page.refresh().
 */
package com.midedor.fake.call.fragment;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.midedor.fake.call.AppTestCase;
import com.midedor.fake.call.FakeCallActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.model.CallRecord;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.model.MessageConfig;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.ScheduleAlarmManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleListTest extends AppTestCase {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves a call row (as the Call page does). */
    private long call(String name, long deadline) {
        ContactProfile call = new ContactProfile();
        call.setName(name);
        call.setNumber("555");
        call.setDeadline(deadline);
        // Returns the new row id, which the tests compare with the ids carried by the alarms.
        return ContactLoader.getInstance().insertCall(context, call);
    }

    /** Saves a message row (as the Message page does); smsOrMms 0 is an SMS. */
    private long message(String name, long deadline, int smsOrMms) {
        MessageConfig message = new MessageConfig();
        message.setName(name);
        message.setNumber("555");
        message.setBody("hi " + name);
        message.setSmsOrMms(smsOrMms);
        message.setDeadline(deadline);
        return ContactLoader.getInstance().insertMessage(context, message);
    }

    /** Arms the alarms as after a save (ServiceHelper's broadcast), then opens the launcher's first page. */
    private FragmentSchedule schedulePage() {
        // Alarms are armed before the activity is built, so the alarms and the list cover every
        // row stored so far.
        ScheduleAlarmManager.getInstance().updateAlarms(context);
        FakeCallActivity activity = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentSchedule) return (FragmentSchedule) fragment;
        }
        return null;
    }

    private static ListView list(FragmentSchedule page) {
        return (ListView) page.getView().findViewById(R.id.history_list);
    }

    /** Each row's name, or the header's text for a header row. */
    private static List<String> rows(FragmentSchedule page) {
        ListView list = list(page);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CallRecord record = (CallRecord) list.getAdapter().getItem(i);
            // A record with an empty name is a header; its label is read from the view the adapter
            // builds for that position.
            rows.add(record.getName().equals("")
                    ? ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_header)).getText().toString()
                    : record.getName());
        }
        return rows;
    }

    /** The ids that the armed alarms would hand to HandlerReceiver. */
    private List<Long> alarmIds() {
        List<Long> ids = new ArrayList<Long>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0));
        }
        return ids;
    }

    private static void click(FragmentSchedule page, String name) {
        ListView list = list(page);
        // indexOf gives -1 if no row has that name, so callers must pass a name that is shown.
        int position = rows(page).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static void longClick(FragmentSchedule page, String name) {
        ListView list = list(page);
        int position = rows(page).indexOf(name);
        // Calls the long-click listener directly with a null view; only the position and id reach
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click handler that the dialog posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listGroupsRowsByTimeAndDeletesTheConfirmedOnes() {
        long now = System.currentTimeMillis();
        long later = call("later call", now + 2 * HOUR);
        long sms = message("soon sms", now + HOUR, 0);
        long mms = message("last mms", now + 3 * HOUR, 1);
        call("old call", now - 2 * HOUR);
        message("recent sms", now - HOUR, 0);
        FragmentSchedule page = schedulePage();
        // Upcoming rows run by ascending deadline (1 h, 2 h, 3 h) and past rows by newest first
        // (-1 h, -2 h), with calls and messages mixed within each group.
        assertEquals(Arrays.asList("Upcoming", "soon sms", "later call", "last mms", "Past", "recent sms", "old call"),
                rows(page));
        // Only the three rows with future deadlines get alarms.
        assertEquals(3, alarmIds().size());

        // Tapping a row asks whether to delete it, and OK confirms.
        click(page, "later call");
        pressOk();
        assertEquals(Arrays.asList("Upcoming", "soon sms", "last mms", "Past", "recent sms", "old call"), rows(page));
        // A deleted call loads as a profile with an empty name, while a deleted message loads as
        // null.
        assertEquals("", ContactLoader.getInstance().loadContact(context, later).getName());
        assertEquals(2, alarmIds().size());
        assertFalse(alarmIds().contains(later));

        longClick(page, "last mms");
        pressOk();
        assertEquals(Arrays.asList("Upcoming", "soon sms", "Past", "recent sms", "old call"), rows(page));
        assertNull(ContactLoader.getInstance().loadMessage(context, mms));
        // A message's alarm carries its negated row id, so the remaining SMS alarm is -sms.
        assertEquals(Arrays.asList(-sms), alarmIds());
    }

    @Test
    public void headersCannotBeDeletedAndDeleteAllClearsBothStoresAndAlarms() {
        long now = System.currentTimeMillis();
        call("call", now + HOUR);
        message("sms", now + 2 * HOUR, 0);
        message("mms", now - HOUR, 1);
        FragmentSchedule page = schedulePage();
        // Neither a tap nor a long press on a header opens a dialog.
        click(page, "Upcoming");
        longClick(page, "Past");
        assertNull(ShadowDialog.getLatestDialog());

        // Delete all from the options menu, once confirmed, empties both stores and cancels every
        // alarm.
        shadowOf(page.getActivity()).clickMenuItem(R.id.menu_delete_all);
        pressOk();
        assertEquals(0, rows(page).size());
        assertEquals(0, alarmIds().size());
        assertEquals(0, ContactLoader.getInstance().getUpcomingCalls(context).size()
                + ContactLoader.getInstance().getUpcomingMessages(context).size()
                + ContactLoader.getInstance().getPastMessages(context).size());
    }

    @Test
    public void aGroupWithoutRowsHasNoHeaderAndAnEmptyListAsksNothing() {
        FragmentSchedule page = schedulePage();
        // With no rows there are no headers either.
        assertEquals(0, rows(page).size());
        shadowOf(page.getActivity()).clickMenuItem(R.id.menu_delete_all);
        // Delete all on an empty list asks nothing.
        assertNull(ShadowDialog.getLatestDialog());

        call("old call", System.currentTimeMillis() - HOUR);
        // refresh reloads the list in place, and only the Past header appears for the single past
        // row.
        page.refresh();
        assertEquals(Arrays.asList("Past", "old call"), rows(page));
    }
}
