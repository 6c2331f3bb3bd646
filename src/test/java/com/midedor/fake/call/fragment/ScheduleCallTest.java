/*
 * Robolectric tests drive the Call page of FakeCallActivity. Each test builds the activity, moves
 * the pager to page 1 and finds the FragmentCall. It then clicks that fragment's views and feeds
 * back the results of the activities it starts. Saved calls are read back through ContactLoader's
 * upcoming calls and compared with the alarm the shadow AlarmManager holds. The helpers share the
 * activity and call fields, so openCallPage must run before any other helper. The nested provider
 * serves a small in-memory contacts store for the picking and suggestion test, and the last test
 * checks ContactProfile's JSON round trip and defaults without any page.
 */
package com.midedor.fake.call.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midedor.fake.call.AppTestCase;
import com.midedor.fake.call.TestProvider;
import com.midedor.fake.call.FakeCallActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.UiSelectActivity;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.ContactLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleCallTest extends AppTestCase {
    /**
     * Both fields are set by openCallPage and are null until it runs; call stays null if no
     * FragmentCall is attached.
     */
    private FakeCallActivity activity;
    private FragmentCall call;

    /** Starts the app and turns to the Call page (page 1). */
    private void openCallPage() {
        activity = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        activity.viewPager.setCurrentItem(1);
        // Runs the main-looper tasks due within the next 600 ms, so the page change has settled
        // before the fragments are searched.
        idle(600);
        // Keeps the last FragmentCall found; if none is attached, call stays null and every later
        // helper throws on it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentCall) {
                call = (FragmentCall) fragment;
            }
        }
    }

    private void click(int id) {
        call.getView().findViewById(id).performClick();
        // idle(0) runs only the tasks already due, such as UI updates the click posted.
        idle(0);
    }

    /** Taps the view that opens a popup menu, then the menu's item. */
    private void choose(int anchorId, int itemId) {
        click(anchorId);
        // The popup menu is the latest popup window; its content is a ListView whose items are
        // MenuItem objects.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Matches by item id rather than position, so the menu's order does not matter; every
            // item with that id is clicked.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle(0);
    }

    /** Taps the ringtone row; the picker hands back the tone (null: silent). */
    private void pickRingtone(Uri tone) {
        click(R.id.ring_layout);
        // The ringtone row starts a chooser, and the real picker intent is wrapped inside it as
        // EXTRA_INTENT.
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The result must be delivered against the chooser intent, because that is the intent the
        // activity started for a result; a null tone leaves the picked-URI extra null.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
    }

    private String text(int id) {
        return ((TextView) call.getView().findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // idleFor moves the shadow clock forward by millis and runs every task due by then; 0 runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app reads the real clock: time is offset ms after some moment from before till now. */
    private static void assertAhead(long offset, long before, long time) {
        // The deadline comes from a clock read between before and this check, so it must fall in
        // [before + offset, now + offset]. For example, before 1000, offset 15000 and now 1003
        // accept 16000 to 16003.
        assertTrue(time + " not " + offset + " ms after " + before,
                time >= before + offset && time <= System.currentTimeMillis() + offset);
    }

    private ContactProfile onlyStoredCall() {
        ArrayList<ContactProfile> calls = ContactLoader.getInstance().getUpcomingCalls(activity);
        // Requiring exactly one row keeps a test from passing on a row left by an earlier save.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void savingACallStoresItArmsItsAlarmAndListsIt() {
        openCallPage();
        call.nameInput.setText("Alice");
        call.phoneInput.setText("555-0100");
        // s_15 selects a 15 second delay, which is checked below with an offset of 15000.
        click(R.id.s_15);
        // The clock is read before the save so that the lower bound in assertAhead holds.
        long before = System.currentTimeMillis();
        click(R.id.save);

        ContactProfile saved = onlyStoredCall();
        assertEquals("Alice", saved.getName());
        assertEquals("555-0100", saved.getNumber());
        assertAhead(15000, before, saved.getDeadline());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(saved.getDeadline(), alarm.triggerAtTime);
        // The alarm's PendingIntent carries the call's row id as the long extra "id", and it must
        // equal the stored id.
        assertEquals(saved.getId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0));

        // Saving sends the pager back to page 0, the schedule list.
        assertEquals(0, activity.viewPager.getCurrentItem());
        idle(600);
        ListView list = (ListView) activity.findViewById(R.id.history_list);
        // Two rows are expected: a header at position 0 and the saved call at position 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alice", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aPickedOrSuggestedContactFillsNameAndNumber() throws Exception {
        // The contacts provider must be registered before the activity is built, so that both the
        // pick result and the name suggestions query it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        openCallPage();
        // The contact popup's menu_contact item starts a pick over the whole contacts list.
        choose(R.id.contact, R.id.menu_contact);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
        assertEquals("Bob", text(R.id.name));
        assertEquals("555-0102", text(R.id.phone_number));

        // Of the three stored names, only the first and third contain "li", and they are expected
        // in that order.
        call.nameInput.setText("li");
        ListAdapter suggestions = call.nameInput.getAdapter();
        // the filter queries on a worker thread and publishes on the main one
        for (int i = 0; i < 200 && suggestions.getCount() != 2; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(2, suggestions.getCount());
        assertEquals("Alice Liddell", suggestions.getItem(0));
        assertEquals("Charlie", suggestions.getItem(1));
        // showDropDown creates the list popup so its ListView can be clicked; position 1 is the
        // second suggestion.
        call.nameInput.showDropDown();
        ListView dropDown = shadowOf(activity.getApplication()).getLatestListPopupWindow().getListView();
        dropDown.performItemClick(null, 1, 1);
        idle(0);
        assertEquals("Charlie", text(R.id.name));
        assertEquals("555-0103", text(R.id.phone_number));
    }

    @Test
    public void unknownNumberPhoneTypeRingtoneAndVibrateAreSavedWithTheCall() {
        openCallPage();
        // The unknown-number item writes a fixed name, clears the number and disables both inputs.
        choose(R.id.contact, R.id.menu_unknown_number);
        assertEquals("Unknown number", text(R.id.name));
        assertFalse(call.nameInput.isEnabled());
        assertFalse(call.phoneInput.isEnabled());

        choose(R.id.phone_type_layout, R.id.menu_work);
        assertEquals("Work", text(R.id.phone_type));

        // A null pick result means no tone, and the label shows "Silent".
        pickRingtone(null);
        assertEquals("Silent", text(R.id.ring_name));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Android gives a ringtone only for media it can play
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        pickRingtone(tone);
        // The expected title is taken from RingtoneManager itself, so the check does not depend on
        // the exact title text.
        assertEquals(RingtoneManager.getRingtone(activity, tone).getTitle(activity), text(R.id.ring_name));

        // Toggles vibrate off; ContactProfile's default, as the JSON test shows, is on.
        click(R.id.vibrate_layout);
        click(R.id.save);
        ContactProfile saved = onlyStoredCall();
        assertEquals("Unknown number", saved.getName());
        assertEquals("", saved.getNumber());
        // The unknown-number choice stores name type -1, and the Work phone type stores number
        // type 1.
        assertEquals(-1, saved.getNameType());
        assertEquals(1, saved.getNumberType());
        // Only the last picked tone is kept; the earlier silent pick is overwritten.
        assertEquals(tone.toString(), saved.getRingUri());
        assertFalse(saved.getVibrate());
    }

    @Test
    public void choosingAnIncomingStyleStoresItAndTheCallPageShowsIt() {
        openCallPage();
        click(R.id.incoming_ui_layout);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UiSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        // A fragment's request code carries the fragment's index in the upper 16 bits, so the mask
        // leaves the fragment's own code, 4.
        assertEquals(4, started.requestCode & 0xffff);

        UiSelectActivity select = Robolectric.buildActivity(UiSelectActivity.class, started.intent).setup().get();
        ListView styles = (ListView) select.findViewById(R.id.listview);
        assertEquals(12, styles.getCount());
        // List position 6 is stored as ui_type 7, one more than the position.
        styles.performItemClick(null, 6, 6);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(7, CallUtils.getPreferences(select).getInt("ui_type", 0));

        // Feeding the select activity's result back makes the Call page relabel the style row.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("Samsung S5", text(R.id.incoming_ui));

        // A second select activity picks the style that is already stored, and it finishes with
        // RESULT_CANCELED instead of OK.
        select = Robolectric.buildActivity(UiSelectActivity.class, started.intent).setup().get();
        ((ListView) select.findViewById(R.id.listview)).performItemClick(null, 6, 6);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    @Test
    public void customTimeStoresOption5AndItsDeadlineAndTheDateLabelTogglesThePicker() {
        openCallPage();
        click(R.id.custom_time);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        // The dialog opens with the date picker hidden.
        assertEquals(View.GONE, datePicker.getVisibility());
        dialog.findViewById(R.id.date).performClick();
        assertEquals(View.VISIBLE, datePicker.getVisibility());
        // Toggling the date label writes hide_date into the JSON string stored under the "setting"
        // preference.
        assertTrue(CallUtils.getPreferences(activity).getString("setting", "").contains("\"hide_date\":false"));

        // The target is two days ahead at 14:30:00.000, which keeps it in the future and matches
        // the pickers' minute resolution.
        Calendar chosen = Calendar.getInstance();
        chosen.add(Calendar.DAY_OF_MONTH, 2);
        chosen.set(Calendar.HOUR_OF_DAY, 14);
        chosen.set(Calendar.MINUTE, 30);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);
        datePicker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(14);
        timePicker.setCurrentMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // timeSelect 5 marks a custom time, as opposed to the preset buttons.
        assertEquals(5, call.callSettings.getTimeSelect());
        // %tF formats the date as yyyy-MM-dd, followed here by the chosen hour and minute.
        assertEquals(String.format(Locale.US, "%tF 14:30", chosen), text(R.id.custom_time));
        click(R.id.save);
        // The deadline equals the chosen moment exactly, unlike the preset offsets, which depend
        // on the clock at saving.
        assertEquals(chosen.getTimeInMillis(), onlyStoredCall().getDeadline());

        // The save moved the pager to page 0, so the test returns to the Call page before
        // reopening the dialog.
        activity.viewPager.setCurrentItem(1);
        click(R.id.custom_time);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reopened dialog follows the stored hide_date false and shows the date picker at
        // once.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.datePicker).getVisibility());
        dialog.findViewById(R.id.date).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.datePicker).getVisibility());
        assertTrue(CallUtils.getPreferences(activity).getString("setting", "").contains("\"hide_date\":true"));
    }

    @Test
    public void eachTimeOptionSetsItsOffsetAndAnUnsetDeadlineIsAMinuteAhead() {
        // A profile whose deadline was never set reports one a minute ahead. Because before is
        // read after construction, the value is fixed when it is first read, and a second read
        // returns the same value.
        ContactProfile fresh = new ContactProfile();
        long before = System.currentTimeMillis();
        long deadline = fresh.getDeadline();
        assertAhead(60000, before, deadline);
        assertEquals(deadline, fresh.getDeadline());

        openCallPage();
        // s_15 is left out here because the first test covers it; now is 1000 ms ahead.
        int[] options = {R.id.now, R.id.s_30, R.id.min_1, R.id.mins_3};
        long[] offsets = {1000, 30000, 60000, 180000};
        for (int i = 0; i < options.length; i++) {
            click(options[i]);
            // The selected option's text turns white.
            assertEquals(Color.WHITE, ((TextView) call.getView().findViewById(options[i])).getCurrentTextColor());
            before = System.currentTimeMillis();
            click(R.id.save);
            ArrayList<ContactProfile> calls = ContactLoader.getInstance().getUpcomingCalls(activity);
            assertEquals(i + 1, calls.size());
            // Index i holds this save whether the list follows insertion or deadline order,
            // because each offset is larger than the one before.
            assertAhead(offsets[i], before, calls.get(i).getDeadline());
        }
    }

    @Test
    public void aProfileSurvivesItsJsonAndMissingKeysTakeTheDefaults() {
        ContactProfile profile = new ContactProfile();
        profile.setName("Ann");
        profile.setNumber("555");
        profile.setHeadUri("content://h");
        profile.setHeadPath("/h.jpg");
        profile.setNameType(-1);
        profile.setNumberType(3);
        profile.setVibrate(false);
        profile.setRingUri("content://r");
        profile.setRingPath("/r.mp3");
        profile.setVoicePath("/v.amr");
        profile.setTimeSelect(5);
        ContactProfile back = new ContactProfile();
        back.fromJson(profile.toJson());
        // Serialising the restored copy must yield the same JSON as the original.
        assertEquals(profile.toJson(), back.toJson());
        assertEquals("Ann", back.getName());
        assertEquals(3, back.getNumberType());
        assertFalse(back.getVibrate());

        // A missing top-level key resets its field to the default, yet voicePath keeps "/v.amr"
        // when no "other" key is given.
        back.fromJson("{\"number\":\"777\"}");
        assertEquals("", back.getName());
        assertEquals("777", back.getNumber());
        assertEquals("/v.amr", back.getVoicePath());
        // Once "other" is present, even as an empty object string, the fields read from it take
        // their defaults: empty strings, 0 and vibrate true.
        back.fromJson("{\"name\":\"Bo\",\"other\":\"{}\"}");
        assertEquals("", back.getNumber());
        assertEquals("", back.getVoicePath());
        assertEquals("", back.getRingUri());
        assertEquals(0, back.getNameType());
        assertEquals(0, back.getTimeSelect());
        assertTrue(back.getVibrate());
        // Text that is not JSON leaves the profile unchanged.
        back.fromJson("not json");
        assertEquals("Bo", back.getName());
    }

    /** A small contacts store: three contacts, each with one phone row. */
    public static class ContactsProvider extends TestProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which is rebuilt for each provider
            // instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, display_name TEXT)");
            String[] names = {"Alice Liddell", "Bob", "Charlie"};
            for (int i = 0; i < names.length; i++) {
                db.execSQL("INSERT INTO contacts VALUES (?, ?)", new Object[]{i + 1, names[i]});
                // Contact ids are 1 to 3, phone ids 11 to 13 and numbers 555-0101 to 555-0103; the
                // phone rows repeat the display name so that queries on data can match names.
                db.execSQL("INSERT INTO phones VALUES (?, ?, ?, ?)", new Object[]{i + 11, i + 1, "555-010" + (i + 1), names[i]});
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            // Any URI whose first segment is "data" is answered from the phones table with the
            // caller's selection.
            if (path.get(0).equals("data")) {
                return db.query("phones", projection, selection, args, null, null, order);
            }
            if (path.size() == 2) {
                // contacts/ID returns just that contact; the id is put directly into the SQL text.
                return db.query("contacts", projection, "_id = " + path.get(1), null, null, null, order);
            }
            // contacts/ID/photo: no photos
            return path.size() == 1 ? db.query("contacts", projection, selection, args, null, null, order) : null;
        }
    }
}
