/*
 * Robolectric tests for the message page, the FragmentMessage on page 2 of FakeCallActivity. Each
 * test first sets which package is the default SMS app and registers the fake media provider, then
 * builds the activity and works the page's views. They cover refusing a save without a number,
 * asking for the default SMS role when another app holds it, storing the message and arming its
 * alarm, the time options, and the custom time dialog. They also cover attachments, where images
 * are cropped and inserted into the media store, while video and audio are attached by name under
 * a size limit. The media provider's name and size fields are set by the test and returned by
 * every query.
 */
package com.midedor.fake.call.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.midedor.fake.call.AppTestCase;
import com.midedor.fake.call.TestProvider;
import com.midedor.fake.call.FakeCallActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.MessageConfig;
import com.midedor.fake.call.util.ContactLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleMessageTest extends AppTestCase {
    /**
     * The app's own package; passing it to openMessagePage makes the app the default SMS app.
     */
    private static final String APP = "com.midedor.fake.call";
    /** A 1x1 PNG, what a crop app writes into EXTRA_OUTPUT. */
    private static final byte[] PNG = bytes("89504e470d0a1a0a0000000d4948445200000001000000010806000000"
            + "1f15c4890000000d49444154789c6360f8ffff3f0005fe02fea7d6a4340000000049454e44ae426082");

    private FakeCallActivity activity;
    private FragmentMessage page;
    /**
     * A single provider instance per test, registered under the "media" authority by
     * openMessagePage; tests set its name and size before a pick.
     */
    private final Media media = new Media();

    @Test
    public void saveWithoutNumberIsRefused() {
        openMessagePage(APP);
        ((EditText) view(R.id.phone_number)).setText("  ");
        view(R.id.save).performClick();

        assertEquals(activity.getString(R.string.phone_null_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(ContactLoader.getInstance().getUpcomingMessages(activity).isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void saveWhileAnotherAppIsTheDefaultSmsAppAsksForTheRoleAndStoresNothing() {
        openMessagePage("com.android.messaging");
        ((EditText) view(R.id.phone_number)).setText("555-0100");
        view(R.id.save).performClick();

        // The first save explains the limit in a dialog, and OK starts the system's change-default
        // request, which names this app.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.os_limit_tip),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog);
        assertChangeDefaultRequested();
        // The stored default package is still the other app's, because the role was only
        // requested.
        assertEquals("com.android.messaging", AppSettings.getInstance(activity).getDefaultPackageName());

        // Once explained, a second save goes straight to the system's role prompt.
        view(R.id.save).performClick();
        assertChangeDefaultRequested();
        assertTrue(ContactLoader.getInstance().getUpcomingMessages(activity).isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void saveAsDefaultSmsAppStoresTheMessageArmsItsAlarmAndShowsTheList() {
        openMessagePage(APP);
        ((EditText) view(R.id.name)).setText("Alice");
        ((EditText) view(R.id.phone_number)).setText("555-0100");
        ((EditText) view(R.id.message_content)).setText("See you at 8");
        view(R.id.sent).performClick();
        view(R.id.s_30).performClick();
        long before = System.currentTimeMillis();
        view(R.id.save).performClick();
        // Idling runs the posted work that shows the toast and switches pages.
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        ArrayList<MessageConfig> stored = ContactLoader.getInstance().getUpcomingMessages(activity);
        assertEquals(1, stored.size());
        MessageConfig message = stored.get(0);
        assertEquals("Alice", message.getName());
        assertEquals("555-0100", message.getNumber());
        assertEquals("See you at 8", message.getBody());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, message.getType());
        // As in the Call page test, the deadline lies 30000 ms after a clock read between before
        // and now.
        assertTrue(message.getDeadline() >= before + 30000 && message.getDeadline() <= System.currentTimeMillis() + 30000);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(message.getDeadline(), alarm.getTriggerAtMs());
        // Message alarms carry the negated row id, which keeps them apart from call alarms.
        assertEquals(-message.getId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0));
        // Exactly one alarm is armed.
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void eachTimeOptionGivesItsDeadlineFromTheMomentOfSaving() {
        openMessagePage(APP);
        int[] buttons = {R.id.now, R.id.s_15, R.id.s_30, R.id.min_1, R.id.mins_3};
        long[] delays = {1000, 15000, 30000, 60000, 180000};
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            // Button i is stored as timeSelect i, from 0 to 4.
            assertEquals(i, page.message.getTimeSelect());
            long before = System.currentTimeMillis();
            view(R.id.save).performClick();
            // The deadline is read from the page's MessageConfig right after the save fixes it.
            long deadline = page.message.getDeadline();
            assertTrue(deadline >= before + delays[i] && deadline <= System.currentTimeMillis() + delays[i]);
        }
        // Every save stores a new row, so five rows exist.
        assertEquals(5, ContactLoader.getInstance().getUpcomingMessages(activity).size());
    }

    @Test
    public void customTimeDialogSetsTheDeadlineToTheMinuteAndShowsIt() {
        openMessagePage(APP);
        view(R.id.custom_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        TextView date = (TextView) dialog.findViewById(R.id.date);

        // The date label shows or hides the date picker, and the choice is kept.
        assertEquals(View.GONE, datePicker.getVisibility());
        date.performClick();
        assertEquals(false, AppSettings.getInstance(activity).getHideDate());
        assertEquals(View.VISIBLE, datePicker.getVisibility());

        // DatePicker months start at 0, so 2 is March and appears as 03 in the label.
        datePicker.updateDate(2031, 2, 14);
        timePicker.setCurrentHour(21);
        timePicker.setCurrentMinute(7);
        press(dialog);

        Calendar expected = Calendar.getInstance();
        // Calendar.set also counts months from 0, so this is the same moment as the picker's.
        expected.set(2031, 2, 14, 21, 7, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(5, page.message.getTimeSelect());
        assertEquals(expected.getTimeInMillis(), page.message.getDeadline());
        assertEquals("2031-03-14 21:07", ((TextView) view(R.id.custom_time)).getText().toString());
    }

    @Test
    public void pickedImageIsCroppedIntoAnImageAttachment() throws Exception {
        openMessagePage(APP);
        // Item 0 of the attachment menu picks an image.
        Intent pick = chooseAttachment(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // After an image pick, a crop is started on the picked URI, with EXTRA_OUTPUT naming a
        // file.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes the PNG into that file as a crop app would, since the page reads the file when
        // the crop result arrives.
        FileOutputStream out = new FileOutputStream(output);
        out.write(PNG);
        out.close();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // smsOrMms 1 is MMS, and mmsType 0 marks an image; video and audio use 1 and 2 below.
        assertEquals(1, page.message.getSmsOrMms());
        assertEquals(0, page.message.getMmsType());
        assertEquals(output.getAbsolutePath(), page.message.getAttachmentPath());
        // The stored URI is the one Media.insert returns, the insert target with "21" appended,
        // which shows the image was inserted.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/21", page.message.getAttachmentUri());
        LinearLayout preview = (LinearLayout) view(R.id.attachment_layout);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(((ImageView) preview.getChildAt(0)).getDrawable() != null);
        // The subject field is shown only while the message is an MMS.
        assertEquals(View.VISIBLE, view(R.id.subject).getVisibility());
    }

    @Test
    public void pickedVideoOrAudioIsAttachedByNameUnlessOver5MbAndDeleteReturnsToSms() {
        openMessagePage(APP);
        LinearLayout preview = (LinearLayout) view(R.id.attachment_layout);

        media.name = "clip.mp4";
        // 5242880 is exactly 5 × 1024 × 1024 bytes and is accepted; 5242881, one byte more, is
        // refused below.
        media.size = 5242880L;
        // Item 2 picks a video and item 4 an audio file.
        Intent pick = chooseAttachment(2);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/3")));
        assertEquals(1, page.message.getMmsType());
        assertEquals("content://media/external/video/media/3", page.message.getAttachmentUri());
        assertEquals("clip.mp4", ((TextView) preview.getChildAt(0)).getText().toString());

        media.name = "song.mp3";
        media.size = 5242881L;
        pick = chooseAttachment(4);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/4")));
        Dialog tooLarge = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_size_limit_tip),
                ((TextView) tooLarge.findViewById(android.R.id.message)).getText().toString());
        // A refused pick keeps the previous attachment and its preview.
        assertEquals("content://media/external/video/media/3", page.message.getAttachmentUri());
        assertEquals("clip.mp4", ((TextView) preview.getChildAt(0)).getText().toString());

        media.size = 1000;
        // The same audio pick at 1000 bytes is accepted.
        shadowOf(activity).receiveResult(chooseAttachment(4), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/4")));
        assertEquals(2, page.message.getMmsType());
        assertEquals("song.mp3", ((TextView) preview.getChildAt(0)).getText().toString());

        // Deleting the attachment turns the message back into an SMS and hides the preview and the
        // subject.
        view(R.id.delete_attachment).performClick();
        assertEquals(0, page.message.getSmsOrMms());
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.GONE, view(R.id.subject).getVisibility());
    }

    private void openMessagePage(String defaultSmsPackage) {
        // Must be set before the activity is built, so the page sees the right default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(defaultSmsPackage);
        // Registered under the "media" authority, so the MediaStore URIs used in these tests
        // resolve to this provider.
        ShadowContentResolver.registerProviderInternal("media", media);
        activity = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        // Page 2 is the message page.
        activity.viewPager.setCurrentItem(2);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMessage) {
                page = (FragmentMessage) fragment;
            }
        }
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    /** Presses OK; the dialog hands the click to its listener through the main looper. */
    private void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper, so idling is needed
        // before checking results.
        shadowOf(activity.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens the attachment menu, picks the item and returns the picker the app started. */
    private Intent chooseAttachment(int item) {
        view(R.id.attachment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void assertChangeDefaultRequested() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, intent.getAction());
        assertEquals(APP, intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    private static byte[] bytes(String hex) {
        // Two hex characters make one byte; with an odd length, the last character is dropped.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // The value is parsed in base 16 and then cast to byte, so values above 0x7f become
            // negative.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** The media store: a size and a display name per file, and a row for each insert. */
    static class Media extends TestProvider {
        String name;
        long size;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection, and always returns one row with the
            // current name and size.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            cursor.addRow(new Object[]{name, size});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers with the target URI plus "21", which the image test expects as
            // the attachment URI.
            return Uri.withAppendedPath(uri, "21");
        }
    }
}
