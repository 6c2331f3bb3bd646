package com.midedor.fake.call;

import android.os.Environment;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the app's tests: each test starts as a fresh install would, with the app's static state
 * (singletons that keep the first context, the voice lists) cleared and external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void resetAppState() throws Exception {
        setStatic(AppSettings.class, "instance", null);
        setStatic(DeviceInfo.class, "instance", null);
        setStatic(RingtonePlayer.class, "instance", null);
        setStatic(ScreenWakeHelper.class, "instance", null);
        setStatic(VibratorUtils.class, "vibrator", null);
        setStatic(VoiceActivity.class, "recordVoices", new ArrayList());
        setStatic(VoiceActivity.class, "systemVoices", new ArrayList());
        CallUtils.callActive = false;
        FakeCallActivity.instance = null;
        Android50xIncomingActivity.instance = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
