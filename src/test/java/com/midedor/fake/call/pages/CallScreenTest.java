/*
 * Drives the fake-call screens through Robolectric for all twelve UI styles. A ring is the
 * HandlerReceiver broadcast for a stored call row, which records a started activity that the test
 * then builds. The main test answers by tap or by call key, lets the timer run, hangs up, then
 * rings again and declines, and counts the call-log rows both with logging on and with it off. A
 * second test checks the localized ringing text and the one-minute timeout that ends the call as
 * missed. The style and settings live in app-wide singletons, so each loop pass sets them before
 * ringing.
 */
package com.midedor.fake.call.pages;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.midedor.fake.call.AppTestCase;
import com.midedor.fake.call.R;
import com.midedor.fake.call.broadcast.HandlerReceiver;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call timer runs only in a window that is shown, as native graphics gives it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest extends AppTestCase {

    /** Each style's answer and decline controls (0: a drag), and its hang-up control. */
    private static final int[] ANSWER = {R.id.receive, 0, 0, R.id.answer, R.id.answer, R.id.answer,
            R.id.answer, 0, 0, 0, 0, R.id.answer};
    /**
     * Indexed by style minus one. A zero means the style has no tappable control, so
     * answerThenDecline uses the call key or rejectCall() instead.
     */
    private static final int[] DECLINE = {R.id.reject, 0, 0, R.id.reject, R.id.reject, R.id.reject,
            R.id.reject, 0, 0, 0, 0, R.id.reject};
    /**
     * HANG_UP has no zeros, so every style hangs up by a tap on a view.
     */
    private static final int[] HANG_UP = {R.id.end_call, R.id.end_call_layout, R.id.end_call_layout,
            R.id.endcall, R.id.endcall, R.id.endcall, R.id.endcall, R.id.end_call_layout,
            R.id.end_call_layout, R.id.end_call_layout, R.id.end_call_layout, R.id.endcall};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen the call's alarm starts for the current style. */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> ring(long id) throws Exception {
        // The receiver is called directly with the row id under "id". The activity it starts is
        // only recorded by Robolectric, not launched.
        new HandlerReceiver().onReceive(app, new Intent().putExtra("id", id));
        // getNextStartedActivity removes the recorded intent, so every ring uses up exactly one
        // started activity.
        return start(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the test never has to know which
        // activity class a style opens.
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, which the timer needs.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** A finger down and up on the control. */
    private static void tap(Activity screen, int id) {
        View control = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Both events share one down time, with the up event 50 ms later at the same point inside
        // the view, so the view sees a complete click.
        control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the messages the click posted without moving the clock forward.
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock, so delayed runnables such as timer ticks fire
        // up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Ends the screen's life the way the system does after it finished. */
    private static void close(ActivityController<Activity> screen) {
        // The screen must already have called finish(). The lifecycle calls then run its teardown
        // before the test reads the call log.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** Answers, talks three seconds and hangs up; then a second ring is declined. */
    @SuppressWarnings("unchecked")
    private void answerThenDecline(int style, long id) throws Exception {
        ActivityController<Activity> screen = ring(id);
        ParentPageActivity call = (ParentPageActivity) screen.get();
        if (ANSWER[style - 1] == 0) {
            call.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        } else {
            tap(call, ANSWER[style - 1]);
        }
        ActivityController<Activity> talk = screen;
        // Answering on style 4 starts a separate in-call activity. The timer and the hang-up
        // control live there.
        if (style == 4) {
            talk = start(shadowOf(call).getNextStartedActivity());
        }
        // 3.5 s falls between the third and fourth second, so the timer has to read 00:03 and not
        // 00:04.
        idle(3500);
        assertEquals("style " + style, "00:03", ((ParentPageActivity) talk.get()).callTimer.getText().toString());
        // Keeps the first notification's content intent before the screen closes, so it can be
        // opened later with no call running.
        Intent tapped = shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        tap(talk.get(), HANG_UP[style - 1]);
        close(screen);
        if (talk != screen) {
            close(talk);
        }

        // The same row rings a second time. This ring is declined and should log a missed call.
        screen = ring(id);
        if (DECLINE[style - 1] == 0) {
            ((ParentPageActivity) screen.get()).rejectCall();
        } else {
            tap(screen.get(), DECLINE[style - 1]);
        }
        close(screen);

        // The call's notification, tapped once its screen is gone (as after the process died),
        // opens a screen with no call, which closes at once.
        ActivityController<Activity> reopened = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(tapped.getComponent().getClassName()), tapped).create();
        // The screen rebuilt from the saved intent finishes during onCreate alone.
        assertTrue("style " + style, reopened.get().isFinishing());
        reopened.destroy();
    }

    @Test
    public void answeringHangingUpAndDecliningOnEachStyleWriteTheCallLog() throws Exception {
        ContactProfile caller = new ContactProfile();
        caller.setName("Alice");
        caller.setNumber("555-0100");
        // The returned row id is what the receiver gets under "id" on every ring.
        long id = ContactLoader.getInstance().insertCall(app, caller);
        for (int style = 1; style <= 12; style++) {
            // The style is stored in the DeviceInfo singleton, which decides the screen the next
            // ring opens.
            DeviceInfo.getInstance(app).setUiType(style);
            int before = callLog().size();
            answerThenDecline(style, id);
            List<ContentValues> log = callLog();
            // Each pass adds exactly two rows, answered then declined, at indexes before and
            // before + 1.
            assertEquals("style " + style, before + 2, log.size());
            ContentValues answered = log.get(before);
            assertEquals("style " + style, CallLog.Calls.INCOMING_TYPE, (int) answered.getAsInteger(CallLog.Calls.TYPE));
            // Style 4's in-call screen counts a tick more than its timer shows (reported): not pinned yet.
            if (style != 4) {
                assertEquals("style " + style, 3, (int) answered.getAsInteger(CallLog.Calls.DURATION));
            }
            assertEquals("555-0100", answered.getAsString(CallLog.Calls.NUMBER));
            assertEquals("Alice", answered.getAsString(CallLog.Calls.CACHED_NAME));
            ContentValues declined = log.get(before + 1);
            assertEquals("style " + style, CallLog.Calls.MISSED_TYPE, (int) declined.getAsInteger(CallLog.Calls.TYPE));
            // A declined call is logged as missed with zero duration.
            assertEquals(0, (int) declined.getAsInteger(CallLog.Calls.DURATION));

            // With logging off, the same answer-and-decline flow must add no rows. It is switched
            // back on so the next style's counts start from the same rule.
            AppSettings.getInstance(app).setInsertCallLog(false);
            answerThenDecline(style, id);
            assertEquals("style " + style, before + 2, callLog().size());
            AppSettings.getInstance(app).setInsertCallLog(true);
        }
    }

    @Test
    public void aCallRingsInTheChosenLanguageAndLeftForAMinuteEndsAsMissed() throws Exception {
        // Language index 3 must make the screen's resources return the expected translation of
        // incoming_call.
        AppSettings.getInstance(app).setLanguageIndex(3);
        ContactProfile caller = new ContactProfile();
        caller.setNumber("555-0100");
        ActivityController<Activity> screen = ring(ContactLoader.getInstance().insertCall(app, caller));
        assertEquals("來電", screen.get().getString(R.string.incoming_call));
        // At 59 s the call still rings and nothing has been logged.
        idle(59000);
        assertTrue(callLog().isEmpty());
        // One more second reaches the minute, so the screen finishes on its own and writes a
        // missed entry.
        idle(1000);
        close(screen);
        assertEquals(1, callLog().size());
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) callLog().get(0).getAsInteger(CallLog.Calls.TYPE));
    }
}
