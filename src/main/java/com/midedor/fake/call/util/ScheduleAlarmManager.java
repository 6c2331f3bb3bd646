/*
 * Schedules and cancels the wake-up alarms for stored calls and messages. Each alarm is a
 * broadcast PendingIntent to HandlerReceiver whose extra and request code carry the signed id, so
 * a call and a message with the same row number stay apart. updateAlarms rebuilds every alarm
 * still in the future from the store. cancelAlarm removes one by rebuilding the same
 * PendingIntent.
 */
package com.midedor.fake.call.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.midedor.fake.call.broadcast.HandlerReceiver;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.model.MessageConfig;

import java.util.ArrayList;

/**
 * Arms the alarms that wake HandlerReceiver: a call alarm carries the row id, a message alarm the
 * negated row id.
 */
public class ScheduleAlarmManager {

    private static ScheduleAlarmManager instance;

    public static ScheduleAlarmManager getInstance() {
        if (instance == null) {
            instance = new ScheduleAlarmManager();
        }
        return instance;
    }

    private ScheduleAlarmManager() {

    }

    /**
     * time is wall-clock milliseconds, since every branch uses RTC_WAKEUP; arming the same id
     * again replaces its earlier alarm.
     */
    public void setAlarm(Context context, long time, long id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Also fires in Doze, so the call rings on time.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat a plain set may be deferred, so setExact keeps the time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public void cancelAlarm(Context context, long id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, id);
        alarmManager.cancel(pendingIntent);
        // The PendingIntent itself is cancelled too, so a later lookup with the same id builds a
        // fresh one.
        pendingIntent.cancel();
    }

    /**
     * Re-arms every call and message whose deadline is still ahead.
     */
    public void updateAlarms(Context context) {
        ArrayList<ContactProfile> calls = ContactLoader.getInstance().getUpcomingCalls(context);
        for (int i = 0; i < calls.size(); i++) {
            // Deadlines already passed are not re-armed, because the upcoming list holds only
            // deadlines after now.
            setAlarm(context, calls.get(i).getDeadline(), calls.get(i).getId());
        }

        ArrayList<MessageConfig> messages = ContactLoader.getInstance().getUpcomingMessages(context);
        for (int i = 0; i < messages.size(); i++) {
            // Negated, as notifyMessage expects: row 7 is armed as -7.
            setAlarm(context, messages.get(i).getDeadline(), messages.get(i).getId() * -1);
        }
    }

    /**
     * The id is also the request code, so every alarm has its own PendingIntent; the same id
     * gives back the same one, which is what cancelAlarm relies on.
     */
    private PendingIntent getPendingIntent(Context context, long id) {
        Intent intent = new Intent(context, HandlerReceiver.class);
        intent.setAction(CallUtils.getHandlerAction());
        intent.putExtra("id", id);
        // The long id is cast to int for the request code, so call 5 gives 5 and message 5 gives
        // -5.
        return PendingIntent.getBroadcast(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
