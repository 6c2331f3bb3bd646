/*
 * Tests the alarms that trigger fake calls. storeCall saves a call through ContactLoader, arm sets
 * its alarm through ScheduleAlarmManager and takes the PendingIntent that was scheduled, and fire
 * sends it and idles the main looper so the receiver runs. The tests check that each UI style
 * opens its own call screen with the caller shown, and that a call due while a screen is up is
 * only logged as missed. They also check that a boot broadcast or ServiceHelper.start re-arms
 * every future call and message, keyed by the "id" extra.
 */
package com.midedor.fake.call.broadcast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import com.midedor.baselib.utils.ServiceHelper;
import com.midedor.fake.call.AppTestCase;
import com.midedor.fake.call.R;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.model.MessageConfig;
import com.midedor.fake.call.pages.Android23xActivity;
import com.midedor.fake.call.pages.Android40xActivity;
import com.midedor.fake.call.pages.Android44xActivity;
import com.midedor.fake.call.pages.Android50xIncomingActivity;
import com.midedor.fake.call.pages.SamsungS2Activity;
import com.midedor.fake.call.pages.SamsungS3S4Activity;
import com.midedor.fake.call.pages.SamsungS4_50x_Activity;
import com.midedor.fake.call.pages.SamsungS5Activity;
import com.midedor.fake.call.pages.SamsungS6Activity;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.util.ScheduleAlarmManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallAlarmTest extends AppTestCase {

    /** The call screen of each style 1..12. */
    private static final Class<?>[] SCREENS = {SamsungS6Activity.class, Android44xActivity.class,
            Android44xActivity.class, Android50xIncomingActivity.class, SamsungS3S4Activity.class,
            SamsungS3S4Activity.class, SamsungS5Activity.class, Android40xActivity.class,
            Android23xActivity.class, SamsungS2Activity.class, SamsungS2Activity.class,
            SamsungS4_50x_Activity.class};

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * The returned value is the id insertCall gave the stored call, which later matches the
     * alarm's "id" extra.
     */
    private long storeCall(String name, String number, long deadline) {
        ContactProfile call = new ContactProfile();
        call.setName(name);
        call.setNumber(number);
        call.setDeadline(deadline);
        return ContactLoader.getInstance().insertCall(app, call);
    }

    /** Arms the call's alarm as a save does and hands back what the alarm will fire. */
    private PendingIntent arm(long id, long deadline) {
        ScheduleAlarmManager.getInstance().setAlarm(app, deadline, id);
        return shadowOf(alarms).getNextScheduledAlarm().operation;
    }

    /**
     * send only delivers the broadcast; idling the main looper is what makes the receiver run.
     */
    private static void fire(PendingIntent alarm) throws Exception {
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Armed alarms: the "id" extra each one carries, to its time. */
    private Map<Long, Long> armed() {
        Map<Long, Long> armed = new HashMap<Long, Long>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            armed.put(shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0), alarm.triggerAtTime);
        }
        return armed;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAlarmOpensTheChosenStylesScreenWithTheCaller() throws Exception {
        // The deadline is 15 s ahead so that it is in the future when the alarm is set.
        long deadline = System.currentTimeMillis() + 15000;
        PendingIntent alarm = arm(storeCall("Alice", "555-0100", deadline), deadline);
        for (int style = 1; style <= 12; style++) {
            DeviceInfo.getInstance(app).setUiType(style);
            // One PendingIntent is fired again for every style, and only the stored UI style
            // changes between firings.
            fire(alarm);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("style " + style, SCREENS[style - 1].getName(), started.getComponent().getClassName());

            ActivityController<Activity> screen =
                    Robolectric.buildActivity((Class<Activity>) SCREENS[style - 1], started).setup();
            TextView name = (TextView) screen.get().findViewById(R.id.name);
            TextView number = (TextView) screen.get().findViewById(R.id.number);
            assertEquals("style " + style, "Alice", name.getText().toString());
            assertTrue("style " + style, number.getText().toString().contains("555-0100"));
            // Each screen is finished and destroyed before the next firing. The missed-call test
            // shows that a firing while a screen is up opens no new screen.
            screen.get().finish();
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aCallDueWhileAScreenIsUpIsLoggedMissedWithoutASecondScreen() throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        PendingIntent first = arm(storeCall("Alice", "555-0100", deadline), deadline);
        PendingIntent second = arm(storeCall("Bob", "555-0200", deadline + 1), deadline + 1);
        // Style 4 opens Android50xIncomingActivity, and setting it up keeps that screen showing.
        DeviceInfo.getInstance(app).setUiType(4);
        fire(first);
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(Android50xIncomingActivity.class, started).setup();

        fire(second);
        // Bob's alarm starts no screen. It only writes one missed-call entry with his number and
        // name.
        assertNull(shadowOf(app).getNextStartedActivity());
        List<ContentValues> log = callLog();
        assertEquals(1, log.size());
        assertEquals("555-0200", log.get(0).getAsString(CallLog.Calls.NUMBER));
        assertEquals("Bob", log.get(0).getAsString(CallLog.Calls.CACHED_NAME));
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) log.get(0).getAsInteger(CallLog.Calls.TYPE));
    }

    @Test
    public void bootOrASaveReArmsEveryUpcomingCallAndMessage() {
        long now = System.currentTimeMillis();
        Map<Long, Long> upcoming = new HashMap<Long, Long>();
        upcoming.put(storeCall("Alice", "555-0100", now + 60000), now + 60000);
        upcoming.put(storeCall("Bob", "555-0200", now + 120000), now + 120000);
        // Calls and messages whose deadline has passed must not be armed.
        storeCall("Past", "555-0300", now - 60000);
        MessageConfig message = new MessageConfig();
        message.setDeadline(now + 90000);
        // A message's alarm carries its id negated, which is why the expected key is the negative
        // of the insert id.
        upcoming.put(-ContactLoader.getInstance().insertMessage(app, message), now + 90000);
        message.setDeadline(now - 90000);
        ContactLoader.getInstance().insertMessage(app, message);

        // After boot, exactly the three future items must be armed, each at its own deadline.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upcoming, armed());

        for (long id : upcoming.keySet()) {
            // The same keys, with messages negated, cancel each alarm, and ServiceHelper.start
            // must then arm the same set again.
            ScheduleAlarmManager.getInstance().cancelAlarm(app, id);
        }
        assertTrue(armed().isEmpty());
        new ServiceHelper().start(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(upcoming, armed());
    }
}
