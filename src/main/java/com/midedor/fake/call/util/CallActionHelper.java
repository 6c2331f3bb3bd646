/*
 * Static helpers that turn a call's outcome into one row of the system call log. recordCall passes
 * the given type and talk time, while a rejected call, or one arriving during another, is logged
 * as missed with no talk time. All of them go through insertCallLog, which returns at once when
 * the setting is off. Otherwise it loads the contact for the id and inserts the number, name,
 * type, start time, duration and new flag.
 */
package com.midedor.fake.call.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.ContactProfile;

/**
 * Writes how a scheduled call ended into the system call log, while the insert-call-log setting
 * is on.
 */
public class CallActionHelper {

    /**
     * type is a CallLog.Calls type (1 = incoming); seconds is the talk time.
     */
    public static void recordCall(Context context, long id, int type, int seconds) {
        insertCallLog(context, id, type, seconds);
    }

    public static void recordRejectedCall(Context context, long id) {
        insertCallLog(context, id, CallLog.Calls.MISSED_TYPE, 0);
    }

    /**
     * A call that came due while another call screen was up: it gets no screen of its own and is
     * logged as missed.
     */
    public static void handleCall(Context context, long id) {
        insertCallLog(context, id, CallLog.Calls.MISSED_TYPE, 0);
    }

    private static void insertCallLog(Context context, long id, int type, int seconds) {
        if (!AppSettings.getInstance(context).getInsertCallLog()) {
            return;
        }

        // Loaded only after the setting check, so nothing is read while logging is off.
        ContactProfile contact = ContactLoader.getInstance().loadContact(context, id);

        try {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, contact.getNumber());
            values.put(CallLog.Calls.CACHED_NAME, contact.getName());
            values.put(CallLog.Calls.TYPE, type);
            // The log's date is when the call started, the talk time before now.
            values.put(CallLog.Calls.DATE, System.currentTimeMillis() - seconds * 1000L);
            values.put(CallLog.Calls.DURATION, seconds);
            // NEW set to 1 marks the entry as not yet seen.
            values.put(CallLog.Calls.NEW, 1);
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            Analytics.logError(context, "CallActionHelper/insertCallLog", e, false);
            e.printStackTrace();
        }
    }
}
