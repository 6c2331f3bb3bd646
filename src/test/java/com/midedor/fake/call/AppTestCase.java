/*
 * Gives every test the clean start of a fresh install on Robolectric's runner. The test runner
 * calls resetAppState before each test; it clears by reflection the static fields that outlive a
 * test in the shared class loader, resets the public static flags, and marks external storage as
 * mounted. Subclasses read back what the app wrote to the system call log through callLog, and
 * change other private statics with setStatic.
 */
package com.midedor.fake.call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.CallLog;

import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.pages.Android50xIncomingActivity;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.util.RingtonePlayer;
import com.midedor.fake.call.util.ScreenWakeHelper;
import com.midedor.fake.call.util.VibratorUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts as a fresh install would, with the app's static state
 * (singletons that keep the first context, the voice lists) cleared and external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Without this reset, a singleton built in an earlier test would keep that test's application
     * context and settings. The next test would then start from the state the last one left.
     */
    @Before
    public void resetAppState() throws Exception {
        setStatic(AppSettings.class, "instance", null);
        setStatic(DeviceInfo.class, "instance", null);
        setStatic(RingtonePlayer.class, "instance", null);
        setStatic(ScreenWakeHelper.class, "instance", null);
        setStatic(VibratorUtils.class, "vibrator", null);
        // Fresh empty lists replace the static voice lists, so voices loaded by an earlier test
        // don't show up in the next screen.
        setStatic(VoiceActivity.class, "recordVoices", new ArrayList());
        setStatic(VoiceActivity.class, "systemVoices", new ArrayList());
        CallUtils.callActive = false;
        FakeCallActivity.instance = null;
        Android50xIncomingActivity.instance = null;
        // Storage is mounted on every run, so code that checks the storage state before it uses
        // the recordings folder goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The rows the app wrote into the system call log.
     */
    public static List<ContentValues> callLog() {
        // Robolectric's shadow resolver records every insert in order, and this method keeps only
        // those aimed at the call log URI. Inserts into any other table are skipped, and no
        // inserts give an empty list.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (InsertStatement insert : shadowOf(resolver).getInsertStatements()) {
            if (insert.getUri().equals(CallLog.Calls.CONTENT_URI)) {
                rows.add(insert.getContentValues());
            }
        }
        return rows;
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, and a renamed field
     * throws NoSuchFieldException. setAccessible lets private fields be written, and the null
     * target is what makes the set act on the static field.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
