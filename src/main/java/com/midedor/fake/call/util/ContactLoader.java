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
        ContactProfile contact = new ContactProfile();
        DbHelper helper = new DbHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(callTable, null, "_id = ?",
                    new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToNext()) {
                contact = readContact(cursor);
            }
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/loadContact", e, false);
            e.printStackTrace();
        } finally {
            close(cursor, helper);
        }
        return contact;
    }

    /**
     * Returns null when the row is gone (deleted after its alarm was armed).
     */
    public MessageConfig loadMessage(Context context, long id) {
        MessageConfig message = null;
        DbHelper helper = new DbHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(messageTable, null, "_id = ?",
                    new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.moveToNext()) {
                message = readMessage(cursor);
            }
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/loadMessage", e, false);
            e.printStackTrace();
        } finally {
            close(cursor, helper);
        }
        return message;
    }

    public ArrayList<ContactProfile> getUpcomingCalls(Context context) {
        return queryCalls(context, "deadline > ?", "deadline ASC");
    }

    public ArrayList<ContactProfile> getPastCalls(Context context) {
        return queryCalls(context, "deadline <= ?", "deadline DESC");
    }

    public ArrayList<MessageConfig> getUpcomingMessages(Context context) {
        return queryMessages(context, "deadline > ?", "deadline ASC");
    }

    public ArrayList<MessageConfig> getPastMessages(Context context) {
        return queryMessages(context, "deadline <= ?", "deadline DESC");
    }

    public void deleteCall(Context context, long id) {
        delete(context, callTable, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteMessage(Context context, long id) {
        delete(context, messageTable, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllCalls(Context context) {
        delete(context, callTable, null, null);
    }

    public void deleteAllMessages(Context context) {
        delete(context, messageTable, null, null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    private long insert(Context context, String table, long deadline, String json) {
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

    private ArrayList<ContactProfile> queryCalls(Context context, String where, String order) {
        ArrayList<ContactProfile> contacts = new ArrayList<ContactProfile>();
        DbHelper helper = new DbHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(callTable, null, where,
                    new String[]{String.valueOf(System.currentTimeMillis())}, null, null, order);
            while (cursor.moveToNext()) {
                contacts.add(readContact(cursor));
            }
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/queryCalls", e, false);
            e.printStackTrace();
        } finally {
            close(cursor, helper);
        }
        return contacts;
    }

    private ArrayList<MessageConfig> queryMessages(Context context, String where, String order) {
        ArrayList<MessageConfig> messages = new ArrayList<MessageConfig>();
        DbHelper helper = new DbHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(messageTable, null, where,
                    new String[]{String.valueOf(System.currentTimeMillis())}, null, null, order);
            while (cursor.moveToNext()) {
                messages.add(readMessage(cursor));
            }
        } catch (Exception e) {
            Analytics.logError(context, "ContactLoader/queryMessages", e, false);
            e.printStackTrace();
        } finally {
            close(cursor, helper);
        }
        return messages;
    }

    private ContactProfile readContact(Cursor cursor) {
        ContactProfile contact = new ContactProfile();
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
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        helper.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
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
