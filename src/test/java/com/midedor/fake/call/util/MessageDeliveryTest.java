/*
 * Exercises message delivery end to end. Scheduled alarms carry a message's row id; firing one
 * makes the app write an SMS, or an MMS with address and part rows, into the system store and post
 * a notification. SmsReceiver writes incoming SMS only while the app is the default SMS package.
 * Separate tests cover how CallNotifier maps each box type, MessageConfig's JSON round trip and
 * defaults, and how CallUtils picks an attachment's name and size. Two fake providers, SmsStore
 * and Media, stand in for the system stores: SmsStore records every insert in order, and the tests
 * read those rows back.
 */
package com.midedor.fake.call.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Telephony;
import android.util.Pair;

import com.midedor.fake.call.AppTestCase;
import com.midedor.fake.call.TestProvider;
import com.midedor.fake.call.broadcast.SmsReceiver;
import com.midedor.fake.call.model.MessageConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageDeliveryTest extends AppTestCase {
    /**
     * The package that must be the default SMS app for incoming messages to be written.
     */
    private static final String APP = "com.midedor.fake.call";

    private Application context;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty store.
     */
    private final SmsStore store = new SmsStore();
    private final Media media = new Media();

    @Before
    public void setUpStores() {
        context = RuntimeEnvironment.getApplication();
        // One store serves all three authorities, so their inserts share one ordered list and one
        // row count.
        for (String authority : new String[]{"sms", "mms", "mms-sms"}) {
            ShadowContentResolver.registerProviderInternal(authority, store);
        }
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @Test
    public void messageAlarmWritesTheSmsIntoTheInboxAndNotifies() {
        MessageConfig message = message(Telephony.Sms.MESSAGE_TYPE_INBOX);
        long id = ContactLoader.getInstance().insertMessage(context, message);
        // The negated row id keys the message's alarm, as the alarm-keying test checks.
        ScheduleAlarmManager.getInstance().setAlarm(context, message.getDeadline(), -id);
        fireNextAlarm();

        ContentValues sms = store.only("content://sms");
        assertEquals("555-0100", sms.getAsString(Telephony.Sms.ADDRESS));
        assertEquals("See you at 8", sms.getAsString(Telephony.Sms.BODY));
        assertEquals(message.getDeadline(), (long) sms.getAsLong(Telephony.Sms.DATE));
        assertEquals(1, (int) sms.getAsInteger(Telephony.Sms.TYPE));
        // Type 1 is the inbox, and an alarm-delivered inbox SMS arrives unread.
        assertEquals(0, (int) sms.getAsInteger(Telephony.Sms.READ));
        Notification notification = onlyNotification();
        assertEquals("Alice", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at 8", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(context.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void mmsAlarmWritesTheMessageWithItsAttachment() throws Exception {
        // Media answers the name query and getType for any URI, so these values describe the
        // attachment.
        media.name = "clip.mp4";
        media.type = "video/mp4";
        byte[] video = {1, 2, 3, 4, 5};
        Uri attachment = Uri.parse("content://media/external/video/media/3");
        shadowOf(context.getContentResolver()).registerInputStream(attachment, new ByteArrayInputStream(video));
        // The store numbers its rows in insert order: message 1, address 2, text 3, attachment 4.
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        // The MMS path copies the attachment's bytes into this stream. The final assertion
        // compares them with the registered input.
        shadowOf(context.getContentResolver()).registerOutputStream(Uri.parse("content://mms/1/part/4"), part);
        MessageConfig message = message(Telephony.Sms.MESSAGE_TYPE_INBOX);
        // A value of 1 here selects the MMS path, and no SMS row is written.
        message.setSmsOrMms(1);
        message.setMmsType(1);
        message.setSubject("Party");
        message.setAttachmentUri(attachment.toString());
        long id = ContactLoader.getInstance().insertMessage(context, message);
        ScheduleAlarmManager.getInstance().setAlarm(context, message.getDeadline(), -id);
        fireNextAlarm();

        ContentValues mms = store.only("content://mms");
        // Thread 7 is the only value SmsStore.query ever returns.
        assertEquals(7L, (long) mms.getAsLong(Telephony.Mms.THREAD_ID));
        assertEquals(Telephony.Mms.MESSAGE_BOX_INBOX, (int) mms.getAsInteger(Telephony.Mms.MESSAGE_BOX));
        // MMS dates are stored in seconds, SMS dates in milliseconds.
        assertEquals(message.getDeadline() / 1000, (long) mms.getAsLong(Telephony.Mms.DATE));
        assertEquals("Party", mms.getAsString(Telephony.Mms.SUBJECT));
        assertEquals("555-0100", store.only("content://mms/1/addr").getAsString(Telephony.Mms.Addr.ADDRESS));
        List<ContentValues> parts = store.all("content://mms/1/part");
        // Two parts, in this order: the body text, then the attachment.
        assertEquals(2, parts.size());
        assertEquals("See you at 8", parts.get(0).getAsString(Telephony.Mms.Part.TEXT));
        assertEquals("video/mp4", parts.get(1).getAsString(Telephony.Mms.Part.CONTENT_TYPE));
        assertEquals("clip.mp4", parts.get(1).getAsString(Telephony.Mms.Part.FILENAME));
        assertArrayEquals(video, part.toByteArray());
        assertEquals("Alice", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void incomingSmsIsWrittenAndNotifiedOnlyWhileTheAppIsTheDefault() {
        // clear() zeroes the milliseconds, so the value matches a timestamp with whole seconds.
        Calendar sent = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        sent.clear();
        sent.set(2025, 0, 15, 20, 40, 0);
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu("15550100", "Running late")})
                .putExtra("format", "3gpp");

        // While another package is the default, the receiver must write nothing and post nothing.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        new SmsReceiver().onReceive(context, deliver);
        assertTrue(store.inserts.isEmpty());
        assertEquals(0, notifications().size());

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(APP);
        new SmsReceiver().onReceive(context, deliver);
        ContentValues sms = store.only("content://sms");
        // The international type of the address adds the leading plus.
        assertEquals("+15550100", sms.getAsString(Telephony.Sms.ADDRESS));
        assertEquals("Running late", sms.getAsString(Telephony.Sms.BODY));
        assertEquals(sent.getTimeInMillis(), (long) sms.getAsLong(Telephony.Sms.DATE));
        assertEquals(1, (int) sms.getAsInteger(Telephony.Sms.TYPE));
        assertEquals("+15550100", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void everyBoxIsWrittenAsItsTypeAndOnlyTheInboxAlerts() {
        // Each call appends one row to a list that starts empty, so box type N is at index N - 1.
        for (int type = 1; type <= 6; type++) {
            CallNotifier.notifyMessage(context, message(type));
            assertEquals(type, (int) store.inserts.get(type - 1).second.getAsInteger(Telephony.Sms.TYPE));
        }
        // Of the six boxes, only the inbox posts a notification.
        assertEquals(1, notifications().size());

        // MMS has no queued box: a queued MMS waits in the outbox; a sent one is a send request.
        MessageConfig queued = message(Telephony.Sms.MESSAGE_TYPE_QUEUED);
        queued.setSmsOrMms(1);
        CallNotifier.notifyMessage(context, queued);
        MessageConfig sent = message(Telephony.Sms.MESSAGE_TYPE_SENT);
        sent.setSmsOrMms(1);
        CallNotifier.notifyMessage(context, sent);
        List<ContentValues> mms = store.all("content://mms");
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, (int) mms.get(0).getAsInteger(Telephony.Mms.MESSAGE_BOX));
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, (int) mms.get(1).getAsInteger(Telephony.Mms.MESSAGE_BOX));
        assertEquals(128, (int) mms.get(1).getAsInteger(Telephony.Mms.MESSAGE_TYPE));
        // MMS in the queued and sent boxes adds no notification either.
        assertEquals(1, notifications().size());
    }

    @Test
    public void messageAlarmIsKeyedByTheNegatedRowIdAndADeletedRowDeliversNothing() {
        MessageConfig message = message(Telephony.Sms.MESSAGE_TYPE_INBOX);
        long id = ContactLoader.getInstance().insertMessage(context, message);
        ScheduleAlarmManager.getInstance().setAlarm(context, message.getDeadline(), -id);
        // Keys -id and id give two separate alarms, even though both fire at the same time.
        ScheduleAlarmManager.getInstance().setAlarm(context, message.getDeadline(), id);
        assertEquals(2, alarms().getScheduledAlarms().size());
        // Cancelling -id leaves only the id alarm. getNextScheduledAlarm removes it, so peek then
        // finds the queue empty.
        ScheduleAlarmManager.getInstance().cancelAlarm(context, -id);
        assertEquals(id, alarmId(alarms().getNextScheduledAlarm()));
        assertNull(alarms().peekNextScheduledAlarm());

        // updateAlarms rebuilds the message alarm from the stored row, keyed -id at the message's
        // deadline.
        ScheduleAlarmManager.getInstance().updateAlarms(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(-id, alarmId(alarm));
        assertEquals(message.getDeadline(), alarm.getTriggerAtMs());

        // Once the row is deleted, the alarm that was already scheduled must deliver nothing.
        ContactLoader.getInstance().deleteMessage(context, id);
        alarms().fireAlarm(alarm);
        shadowOf(context.getMainLooper()).idle();
        assertTrue(store.inserts.isEmpty());
        assertEquals(0, notifications().size());
    }

    @Test
    public void messageKeepsEveryFieldThroughTheStoreAndMissingKeysTakeTheDefaults() {
        MessageConfig message = message(Telephony.Sms.MESSAGE_TYPE_DRAFT);
        message.setSubject("Party");
        message.setSmsOrMms(1);
        message.setMmsType(2);
        message.setAttachmentUri("content://media/external/audio/media/4");
        message.setAttachmentPath("/sdcard/song.mp3");
        message.setRing(false);
        message.setVibrate(false);
        message.setRingUri("content://media/internal/audio/media/9");
        message.setRingPath("/system/media/ding.ogg");
        message.setTimeSelect(5);
        long id = ContactLoader.getInstance().insertMessage(context, message);
        MessageConfig copy = ContactLoader.getInstance().loadMessage(context, id);
        assertEquals(id, copy.getId());
        assertEquals(message.getDeadline(), copy.getDeadline());
        // Equal JSON shows that every field set above survived the insert and the load.
        assertEquals(message.toJson(), copy.toJson());

        MessageConfig bare = new MessageConfig();
        // Keys left out take their defaults: type 1, MMS type 1, SMS mode 0, and both ring and
        // vibrate on.
        bare.fromJson("{\"number\":\"555\",\"other\":\"{}\"}");
        assertEquals("555", bare.getNumber());
        assertEquals(1, bare.getType());
        assertEquals(1, bare.getMmsType());
        assertEquals(0, bare.getSmsOrMms());
        assertTrue(bare.getRing() && bare.getVibrate());
        // Input that is not JSON leaves the fields already parsed unchanged.
        bare.fromJson("not json");
        assertEquals("555", bare.getNumber());
    }

    @Test
    public void attachmentNameIsTheLocalFileElseTheProvidersAndSizeIsZeroWhenUnknown() throws Exception {
        File local = new File(context.getCacheDir(), "photo.jpeg");
        // An empty file is enough; only its path and name matter.
        new FileOutputStream(local).close();
        MessageConfig message = new MessageConfig();
        message.setAttachmentUri("content://media/external/video/media/3");
        message.setAttachmentPath(local.getAbsolutePath());
        media.name = "clip.mp4";
        media.size = 2048;
        assertEquals("photo.jpeg", CallUtils.getFileName(context, message));
        // With the local file gone, the name comes from the provider's display-name column.
        local.delete();
        assertEquals("clip.mp4", CallUtils.getFileName(context, message));
        assertEquals(2048, CallUtils.getFileSize(context, Uri.parse(message.getAttachmentUri())));

        // With no provider row, the name is empty and the size is 0.
        media.name = null;
        assertEquals("", CallUtils.getFileName(context, message));
        assertEquals(0, CallUtils.getFileSize(context, Uri.parse(message.getAttachmentUri())));
        // No provider is registered for this authority, which gives the same empty name and zero
        // size.
        message.setAttachmentUri("content://downloads/none/1");
        assertEquals("", CallUtils.getFileName(context, message));
        assertEquals(0, CallUtils.getFileSize(context, Uri.parse(message.getAttachmentUri())));
    }

    private MessageConfig message(int type) {
        MessageConfig message = new MessageConfig();
        message.setName("Alice");
        message.setNumber("555-0100");
        message.setBody("See you at 8");
        message.setType(type);
        // The deadline is a minute ahead, so the alarm is scheduled in the future.
        message.setDeadline(System.currentTimeMillis() + 60000);
        return message;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static long alarmId(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the id extra of the alarm's PendingIntent, or 0 if it has none.
        return shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0);
    }

    /** Fires the alarm as the system would: its broadcast reaches HandlerReceiver. */
    private void fireNextAlarm() {
        // Firing the alarm queues its broadcast. Idling the main looper then runs the receiver and
        // everything it posts.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(context.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification onlyNotification() {
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, international sender, UCS-2 text, sent 2025-01-15 20:40 UTC. */
    private static byte[] pdu(String digits, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Zero-length SMSC information, so the deliver fields follow at once.
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not octets: 8 for "15550100".
        out.write(digits.length());
        out.write(0x91);
        // An odd number of digits is padded with F to fill the last octet.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written low digit first: "15550100" becomes the octets 0x51, 0x55,
            // 0x10, 0x00.
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        // Protocol identifier, then the coding scheme, which must match the UTF-16BE body below.
        out.write(0x00);
        out.write(0x08);
        // These seven timestamp octets give the time that the incoming-SMS test checks against its
        // UTC calendar.
        for (int octet : new int[]{0x52, 0x10, 0x51, 0x02, 0x04, 0x00, 0x00}) {
            out.write(octet);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length counts octets of UCS-2 text, so "Running late" gives 24.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** The system SMS/MMS store: keeps each insert and gives every conversation thread 7. */
    static class SmsStore extends TestProvider {
        /**
         * Each entry pairs the URI string with the values, in the order the inserts arrived.
         */
        final List<Pair<String, ContentValues>> inserts = new ArrayList<>();

        /**
         * Asserts that exactly one row was inserted at this URI, then returns it.
         */
        ContentValues only(String uri) {
            List<ContentValues> rows = all(uri);
            assertEquals(1, rows.size());
            return rows.get(0);
        }

        List<ContentValues> all(String uri) {
            List<ContentValues> rows = new ArrayList<>();
            for (Pair<String, ContentValues> insert : inserts) {
                if (insert.first.equals(uri)) {
                    rows.add(insert.second);
                }
            }
            return rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, returns one row with _id 7. The app
            // takes this as the conversation thread id.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{7});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserts.add(Pair.create(uri.toString(), values));
            // The returned id is the running count over all authorities, which is why MMS part 4
            // is the attachment.
            return Uri.withAppendedPath(uri, String.valueOf(inserts.size()));
        }
    }

    /** The media store: one file's display name, size and type. */
    static class Media extends TestProvider {
        String name;
        long size;
        String type;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "_size"});
            // A null name gives an empty cursor, which the app treats as no name and a size of 0.
            if (name != null) {
                cursor.addRow(new Object[]{name, size});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The same MIME type is returned for every URI. The MMS attachment part takes it as
            // its content type.
            return type;
        }
    }
}
