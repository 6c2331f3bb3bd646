/*
 * Delivers a scheduled message when its alarm fires. The alarm's negated id is turned back into a
 * stored row, and the message is written to the system SMS or MMS provider. An inbox message then
 * raises a notification, plays its sound and, if set, vibrates. An SMS is a single provider row.
 * An MMS is a message row followed by an address row and up to two part rows, all tied together by
 * the new row's id. Write failures are logged and swallowed, so an inbox message still alerts
 * after a failed write.
 */
package com.midedor.fake.call.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v7.app.NotificationCompat;

import com.midedor.fake.call.R;
import com.midedor.fake.call.model.MessageConfig;

/**
 * Delivers a message: writes it into the system SMS/MMS store in the box its type names and, for
 * an inbox message, notifies like a messaging app.
 */
public class CallNotifier {

    /**
     * One notification for the latest message; distinct from the call screens' 10001 and 10002.
     */
    private static final int messageNotificationId = 10003;

    /**
     * negativeId is the alarm id of a message, the negated row id.
     */
    public static void notifyMessage(Context context, long negativeId) {
        // The alarm carries the row id negated, and negating it again recovers the row, so an
        // alarm id of -7 loads row 7.
        MessageConfig message = ContactLoader.getInstance().loadMessage(context, negativeId * -1);
        // The row was deleted after its alarm was armed.
        if (message == null) {
            return;
        }
        notifyMessage(context, message);
    }

    public static void notifyMessage(Context context, MessageConfig message) {
        // 0 means SMS; any other value takes the MMS path.
        if (message.getSmsOrMms() == 0) {
            // Neither insert method throws, since each logs its own failure, so the inbox check
            // below runs either way.
            insertSms(context, message);
        } else {
            insertMms(context, message);
        }

        // Only a received message alerts; the other boxes are written silently.
        if (message.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
            showNotification(context, message);
            message.playSound(context);
            if (message.getVibrate()) {
                VibratorUtils.vibrate(context, false);
            }
        }
    }

    private static void insertSms(Context context, MessageConfig message) {
        try {
            // Only an inbox message is stored unread and unseen; every other box is marked read
            // and seen.
            boolean inbox = message.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, message.getNumber());
            values.put(Telephony.Sms.BODY, message.getBody());
            // SMS dates are kept in milliseconds, unlike the MMS row below, so the deadline goes
            // in unchanged.
            values.put(Telephony.Sms.DATE, message.getDeadline());
            // 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued: the same numbers as the
            // message's type.
            values.put(Telephony.Sms.TYPE, message.getType());
            values.put(Telephony.Sms.READ, inbox ? 0 : 1);
            values.put(Telephony.Sms.SEEN, inbox ? 0 : 1);
            // The returned URI is not needed, because an SMS is complete in this one row.
            context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        } catch (Exception e) {
            Analytics.logError(context, "CallNotifier/insertSms", e, false);
            e.printStackTrace();
        }
    }

    private static void insertMms(Context context, MessageConfig message) {
        try {
            boolean inbox = message.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
            // MMS boxes stop at 5 (failed); a queued message waits in the outbox.
            int box = message.getType() == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_QUEUED
                    ? Telephony.BaseMmsColumns.MESSAGE_BOX_OUTBOX : message.getType();

            ContentValues values = new ContentValues();
            // The thread is looked up or created from the number, so the message joins the
            // conversation with that number or starts one.
            values.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, message.getNumber()));
            // MMS dates are in seconds.
            values.put(Telephony.Mms.DATE, message.getDeadline() / 1000);
            // For example, type 6 (queued) is stored in box 4 and type 2 (sent) in box 2.
            values.put(Telephony.Mms.MESSAGE_BOX, box);
            values.put(Telephony.Mms.READ, inbox ? 0 : 1);
            values.put(Telephony.Mms.SEEN, inbox ? 0 : 1);
            // The subject columns are written only for a non-empty subject; an empty one leaves
            // them unset.
            if (!message.getSubject().equals("")) {
                values.put(Telephony.Mms.SUBJECT, message.getSubject());
                values.put(Telephony.Mms.SUBJECT_CHARSET, 106);
            }
            values.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
            // 132 = m-retrieve-conf (a received message), 128 = m-send-req; 0x12 = MMS 1.2.
            values.put(Telephony.Mms.MESSAGE_TYPE, inbox ? 132 : 128);
            values.put(Telephony.Mms.MMS_VERSION, 0x12);
            // This first insert creates the message row, and every row that follows needs its id.
            Uri mmsUri = context.getContentResolver().insert(Telephony.Mms.CONTENT_URI, values);
            // Without a message row there is nothing to attach the address or parts to, so the
            // rest is skipped.
            if (mmsUri == null) {
                return;
            }
            // The provider returns a URI ending in the new message id, so its last segment is the
            // id the address and parts refer to.
            String mmsId = mmsUri.getLastPathSegment();

            // 137 = from, 151 = to; 106 = UTF-8.
            ContentValues address = new ContentValues();
            address.put(Telephony.Mms.Addr.ADDRESS, message.getNumber());
            // An inbox message records the number as sender; any other box records it as
            // recipient.
            address.put(Telephony.Mms.Addr.TYPE, inbox ? 137 : 151);
            address.put(Telephony.Mms.Addr.CHARSET, 106);
            address.put(Telephony.Mms.Addr.MSG_ID, mmsId);
            context.getContentResolver().insert(Uri.parse("content://mms/" + mmsId + "/addr"), address);

            Uri partsUri = Uri.parse("content://mms/" + mmsId + "/part");
            // An empty body adds no text part, so a message may carry only its attachment.
            if (!message.getBody().equals("")) {
                ContentValues text = new ContentValues();
                text.put(Telephony.Mms.Part.MSG_ID, mmsId);
                text.put(Telephony.Mms.Part.SEQ, 0);
                text.put(Telephony.Mms.Part.CONTENT_TYPE, "text/plain");
                text.put(Telephony.Mms.Part.CHARSET, 106);
                text.put(Telephony.Mms.Part.CONTENT_ID, "<text_0>");
                text.put(Telephony.Mms.Part.CONTENT_LOCATION, "text_0.txt");
                text.put(Telephony.Mms.Part.TEXT, message.getBody());
                context.getContentResolver().insert(partsUri, text);
            }

            // An empty attachment URI adds no media part; if the body is empty too, the message
            // has no parts at all.
            if (!message.getAttachmentUri().equals("")) {
                Uri attachmentUri = Uri.parse(message.getAttachmentUri());
                String fileName = CallUtils.getFileName(context, message);
                // A provider that gives no display name: the URI's last segment names the part.
                if (fileName.equals("")) {
                    fileName = attachmentUri.getLastPathSegment();
                }
                ContentValues part = new ContentValues();
                part.put(Telephony.Mms.Part.MSG_ID, mmsId);
                part.put(Telephony.Mms.Part.SEQ, 0);
                // The content type comes from the provider or, failing that, from the kind the
                // attachment was picked as.
                part.put(Telephony.Mms.Part.CONTENT_TYPE, getAttachmentType(context, message, attachmentUri));
                part.put(Telephony.Mms.Part.NAME, fileName);
                part.put(Telephony.Mms.Part.FILENAME, fileName);
                // One name serves as name, file name, location and, in angle brackets, content id,
                // so photo.jpg gives <photo.jpg>.
                part.put(Telephony.Mms.Part.CONTENT_ID, "<" + fileName + ">");
                part.put(Telephony.Mms.Part.CONTENT_LOCATION, fileName);
                // The provider gives the part a file of its own; the attachment is copied into it.
                Uri partUri = context.getContentResolver().insert(partsUri, part);
                // A null part URI means the part row was not created, so there is nowhere to copy
                // the bytes.
                if (partUri != null) {
                    CallUtils.copyUri(context, partUri, attachmentUri);
                }
            }
        } catch (Exception e) {
            // A failure part way leaves the rows already written in place; nothing is rolled back.
            Analytics.logError(context, "CallNotifier/insertMms", e, false);
            e.printStackTrace();
        }
    }

    /**
     * The provider's type for a content: URI; a file: URI has none, so the kind the attachment was
     * picked as (0 and 3 image, 1 video, 2 audio) names it.
     */
    private static String getAttachmentType(Context context, MessageConfig message, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type != null) {
            return type;
        }
        // For example, mmsType 1 gives video/mp4 and 2 gives audio/mpeg; 0, 3 or any other value
        // gives image/jpeg.
        switch (message.getMmsType()) {
            case 1:
                return "video/mp4";
            case 2:
                return "audio/mpeg";
            default:
                return "image/jpeg";
        }
    }

    private static void showNotification(Context context, MessageConfig message) {
        // The title is the contact name, or the number when no name was entered.
        String title = message.getName().equals("") ? message.getNumber() : message.getName();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The small icon follows the SMS/MMS flag, with 0 giving the SMS icon.
        builder.setSmallIcon(message.getSmsOrMms() == 0 ? R.drawable.stat_notify_sms : R.drawable.stat_notify_mms);
        builder.setLargeIcon(CallUtils.getSmsNotifyIcon(context, message.getSmsOrMms()));
        builder.setTicker(title + ": " + message.getBody());
        builder.setContentTitle(title);
        builder.setContentText(message.getBody());
        // The time shown is the scheduled deadline, the same value written as the message date.
        builder.setWhen(message.getDeadline());
        builder.setAutoCancel(true);

        // null when the stored default SMS package has no launch activity.
        Intent intent = CallUtils.getDefaultSmsIntent(context);
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message
            // and refreshes it with the latest intent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new inbox message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(messageNotificationId, builder.build());
    }
}
