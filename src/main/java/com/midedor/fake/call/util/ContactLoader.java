/*
 * Persists scheduled calls and messages in a local SQLite database, one table each, and turns rows
 * back into model objects. Every public method opens a fresh helper, runs one statement and closes
 * it again, so no connection is held between calls. Reads go through query, which picks the row
 * reader by table name and restores the id and deadline columns onto the object parsed from JSON.
 * The upcoming and past lists split on the current time. Failures are logged and become an empty
 * list, a -1 id or a no-op rather than exceptions.
 */
package com.midedor.fake.call.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.model.MessageConfig;

import java.util.ArrayList;

/**
 * Store of the scheduled calls and messages. Each row keeps the id and the deadline as columns
 * beside the object's JSON, because toJson() holds neither.
 */
public class ContactLoader {

    /**
     * Created lazily on first use and then shared.
     */
    private static ContactLoader instance;

    private static final String callTable = "calls";
    private static final String messageTable = "messages";

    public static ContactLoader getInstance() {
        if (instance == null) {
            instance = new ContactLoader();
        }
        return instance;
    }

    private ContactLoader() {

    }

    /**
     * Returns the new row id; the id and deadline live in columns and the rest of the profile as
     * JSON.
     */
    public long insertCall(Context context, ContactProfile contact) {
        return insert(context, callTable, contact.getDeadline(), contact.toJson());
    }

    public long insertMessage(Context context, MessageConfig message) {
        return insert(context, messageTable, message.getDeadline(), message.toJson());
    }

    /**
     * A missing row gives an empty profile, so the call screens never see null.
     */
    public ContactProfile loadContact(Context context, long id) {
        ArrayList rows = query(context, callTable, "_id = ?", String.valueOf(id), null);
        return rows.isEmpty() ? new ContactProfile() : (ContactProfile) rows.get(0);
    }

    /**
     * Returns null when the row is gone (deleted after its alarm was armed).
     */
    public MessageConfig loadMessage(Context context, long id) {
        ArrayList rows = query(context, messageTable, "_id = ?", String.valueOf(id), null);
        return rows.isEmpty() ? null : (MessageConfig) rows.get(0);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ContactProfile> getUpcomingCalls(Context context) {
        // Soonest first. A deadline equal to the current millisecond already counts as past.
        return query(context, callTable, "deadline > ?", now(), "deadline ASC");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ContactProfile> getPastCalls(Context context) {
        // Most recent first, the mirror of the upcoming list.
        return query(context, callTable, "deadline <= ?", now(), "deadline DESC");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MessageConfig> getUpcomingMessages(Context context) {
        return query(context, messageTable, "deadline > ?", now(), "deadline ASC");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MessageConfig> getPastMessages(Context context) {
        return query(context, messageTable, "deadline <= ?", now(), "deadline DESC");
    }

    public void deleteCall(Context context, long id) {
        delete(context, callTable, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteMessage(Context context, long id) {
        delete(context, messageTable, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllCalls(Context context) {
        // A null where clause deletes every row in the table.
        delete(context, callTable, null, null);
    }

    public void deleteAllMessages(Context context) {
        delete(context, messageTable, null, null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    private long insert(Context context, String table, long deadline, String json) {
        // The id stays -1 if an exception skips the insert; SQLiteDatabase.insert also returns -1
        // on its own failure.
        long id = -1;
        DbHelper helper = new DbHelper(context);
        try {
            ContentValues values = new ContentValues();
            values.put("deadline", deadline);
            values.put("json", json);
            id = helper.getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/insert " + table, e, false);
            e.printStackTrace();
        } finally {
            // The helper is closed on every path, including after a failure.
            close(null, helper);
        }
        return id;
    }

    private void delete(Context context, String table, String where, String[] args) {
        DbHelper helper = new DbHelper(context);
        try {
            helper.getWritableDatabase().delete(table, where, args);
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/delete " + table, e, false);
            e.printStackTrace();
        } finally {
            close(null, helper);
        }
    }

    private String now() {
        // Milliseconds, the same unit the deadline column holds, since the alarms are armed with
        // it as wall-clock time.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The rows of one table as ContactProfiles (calls) or MessageConfigs (messages).
     */
    @SuppressWarnings("unchecked")
    private ArrayList query(Context context, String table, String where, String arg, String order) {
        ArrayList rows = new ArrayList();
        DbHelper helper = new DbHelper(context);
        Cursor cursor = null;
        try {
            // Every query binds exactly one argument to the single placeholder in its where
            // clause; null columns select all of them.
            cursor = helper.getReadableDatabase().query(table, null, where, new String[]{arg},
                    null, null, order);
            while (cursor.moveToNext()) {
                // The table name picks the reader: anything but the calls table is read as a
                // message.
                rows.add(table.equals(callTable) ? readContact(cursor) : readMessage(cursor));
            }
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/query " + table, e, false);
            e.printStackTrace();
        } finally {
            close(cursor, helper);
        }
        return rows;
    }

    private ContactProfile readContact(Cursor cursor) {
        ContactProfile contact = new ContactProfile();
        // getColumnIndexOrThrow throws for a missing column; query's catch logs it and returns the
        // rows read so far.
        contact.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
        contact.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        contact.setDeadline(cursor.getLong(cursor.getColumnIndexOrThrow("deadline")));
        return contact;
    }

    private MessageConfig readMessage(Cursor cursor) {
        MessageConfig message = new MessageConfig();
        message.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
        message.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        message.setDeadline(cursor.getLong(cursor.getColumnIndexOrThrow("deadline")));
        return message;
    }

    private void close(Cursor cursor, DbHelper helper) {
        // The cursor is null when the query itself threw, so it is checked before closing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        helper.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // At version 1, onCreate runs only when this database file does not exist yet.
            super(context, "fake_call.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The values the comparisons and ordering use are columns; the rest is the JSON.
            db.execSQL("CREATE TABLE " + callTable
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, deadline INTEGER, json TEXT)");
            db.execSQL("CREATE TABLE " + messageTable
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, deadline INTEGER, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
