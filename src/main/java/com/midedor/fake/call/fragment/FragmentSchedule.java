/*
 * Shows scheduled fake calls and messages in one list with two groups. Upcoming entries are sorted
 * by ascending time and past entries by descending time, and each group has a header row. refresh
 * rebuilds the rows from ContactLoader and installs a new adapter; it runs when the view is
 * created and on each resume. Clicks and long clicks go to separate listener classes.
 * confirmDelete and the delete-all menu item open confirmation dialogs whose OK buttons hand over
 * to other listener classes.
 */
package com.midedor.fake.call.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.adapter.ScheduleAdapter;
import com.midedor.fake.call.model.CallRecord;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.model.MessageConfig;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.ContactLoader;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentSchedule extends Fragment {
    private ScheduleAdapter adapter;
    private ListView listView;
    /**
     * Rows in display order, mixing header CallRecords with entry CallRecords; each refresh
     * rebuilds it from scratch.
     */
    ArrayList scheduleItems;

    /**
     * The page index is stored under "index", but nothing in this class reads it back.
     */
    public static FragmentSchedule newInstance(int page) {
        FragmentSchedule fragment = new FragmentSchedule();
        Bundle args = new Bundle();
        args.putInt("index", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_schedule, null);
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
            return rootView;
        } else {
            Analytics.logPage(getActivity(), "安排页面");
        }
        listView = rootView.findViewById(R.id.history_list);
        // listView must be assigned first, because refresh ends by setting the adapter on it.
        refresh();
        bindListeners();
        return rootView;
    }

    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
            return;
        }
        // Rebuilding on every resume picks up schedules that changed while the fragment was
        // hidden.
        refresh();
    }

    public void refresh() {
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
            return;
        }
        scheduleItems = new ArrayList();
        scheduleItems.clear();
        ArrayList items = new ArrayList();
        items.clear();

        // Upcoming calls and messages go into one temporary list so they can be sorted together by
        // time.
        ArrayList<ContactProfile> profiles = ContactLoader.getInstance().getUpcomingCalls(getActivity());
        for (int i = 0; i < profiles.size(); i++) {
            ContactProfile entry = profiles.get(i);
            items.add(new CallRecord(entry.getId(), entry.getName(), entry.getNumber(), entry.getDeadline()));
        }

        ArrayList<MessageConfig> messages = ContactLoader.getInstance().getUpcomingMessages(getActivity());
        for (int i = 0; i < messages.size(); i++) {
            MessageConfig entry = messages.get(i);
            // The six-argument form carries the body and a kind: getSmsOrMms 0 gives 1, and any
            // other value gives 2. Calls use the four-argument form.
            items.add(new CallRecord(entry.getId(), entry.getName(),
                    entry.getNumber(), entry.getDeadline(), entry.getBody(),
                    entry.getSmsOrMms() == 0 ? 1 : 2));
        }

        // The upcoming header is added only when at least one upcoming entry exists, so an empty
        // group shows no header.
        if (items.size() > 0) {
            // header row of the upcoming group
            CallRecord callRecord = new CallRecord(-100000000L);
            scheduleItems.add(callRecord);

            Collections.sort(items, new AscendingTimeComparator());
            for (int i = 0; i < items.size(); i++) {
                scheduleItems.add(items.get(i));
            }
        }
        // items is reused for the past group below, so it must be emptied first.
        items.clear();
        profiles.clear();
        messages.clear();

        ArrayList<ContactProfile> pastCalls = ContactLoader.getInstance().getPastCalls(getActivity());
        ArrayList<MessageConfig> pastMessages = ContactLoader.getInstance().getPastMessages(getActivity());

        // This header depends only on the summed counts. For example, 2 past calls and 0 past
        // messages give 2 > 0, so the header is added.
        if (pastCalls.size() + pastMessages.size() > 0) {
            // header row of the past group
            CallRecord callRecord = new CallRecord(-200000000L);
            scheduleItems.add(callRecord);
        }

        for (int i = 0; i < pastCalls.size(); i++) {
            ContactProfile entry = pastCalls.get(i);
            items.add(new CallRecord(entry.getId(), entry.getName(), entry.getNumber(), entry.getDeadline()));
        }

        for (int i = 0; i < pastMessages.size(); i++) {
            MessageConfig entry = pastMessages.get(i);
            items.add(new CallRecord(entry.getId(), entry.getName(),
                    entry.getNumber(), entry.getDeadline(), entry.getBody(),
                    entry.getSmsOrMms() == 0 ? 1 : 2));
        }

        if (items.size() > 0) {
            // The past group is sorted with DescendingTimeComparator, while the upcoming group
            // uses AscendingTimeComparator.
            Collections.sort(items, new DescendingTimeComparator());
            for (int i = 0; i < items.size(); i++) {
                scheduleItems.add(items.get(i));
            }
        }

        // Each refresh replaces the adapter; onOptionsItemSelected later reads its count.
        adapter = new ScheduleAdapter(getActivity(), scheduleItems);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new ScheduleItemClickListener(FragmentSchedule.this));
        listView.setOnItemLongClickListener(new ScheduleItemLongClickListener(FragmentSchedule.this));
    }

    /**
     * Passes both position and id to ScheduleDeleteConfirmListener, which runs only when OK is
     * pressed.
     */
    final void confirmDelete(final int position, final long id) {
        // header rows cannot be deleted
        if (id == -100000000L || id == -200000000L) {
            return;
        }
        Analytics.logEvent(getActivity(), "安排页面", "删除列表", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(R.string.ok, new ScheduleDeleteConfirmListener(FragmentSchedule.this, position, id));
        builder.setNegativeButton(R.string.cancel,
                null);
        builder.show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete_all:
                Analytics.logEvent(getActivity(), "安排页面", "删除所有", "");
                // When the adapter has no rows, no dialog opens and the item falls through to the
                // superclass.
                if (adapter.getCount() == 0) {
                    return super.onOptionsItemSelected(item);
                }
                // make a prompt
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.delete_all);
                // DeleteAllConfirmListener runs only on OK; Cancel just closes the dialog.
                builder.setPositiveButton(R.string.ok, new DeleteAllConfirmListener(FragmentSchedule.this));
                builder.setNegativeButton(R.string.cancel,
                        null);
                builder.show();
                return true;
            default:
        return super.onOptionsItemSelected(item);
    }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The schedule menu supplies the menu_delete_all item handled above.
        inflater.inflate(R.menu.schedule, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
