/*
 * Base activity for every fake-call page, holding the call life cycle that the version-specific
 * subclasses only dress up. onCreate reads the call id, loads the contact, switches audio to
 * ringtone mode, starts ringtone and vibration, posts the incoming notification and schedules a
 * 60-second ring timeout. onCallConnected moves to in-call audio, plays the contact's voice,
 * starts the timer and posts the ongoing notification. rejectCall and hangUp log the call, release
 * everything and finish. While connected, the proximity sensor blacks the screen out when the
 * phone is held close.
 */
package com.midedor.fake.call.pages;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.app.NotificationCompat.Builder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.R;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.model.ContactProfile;
import com.midedor.fake.call.util.CallActionHelper;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.ContactLoader;
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.util.LanguageList;
import com.midedor.fake.call.util.RingtonePlayer;
import com.midedor.fake.call.util.ScreenWakeHelper;
import com.midedor.fake.call.util.VibratorUtils;

import java.util.Locale;

/**
 * Subclasses must bind the package-private view fields in their own onCreate, after super.onCreate
 * and before any parent method that uses those views runs.
 */
public class ParentPageActivity extends Activity implements SensorEventListener {
    TextView nameText;
    TextView numberText;
    Chronometer callTimer;
    TextView incomingCallText;
    ImageView photoView;
    RelativeLayout fullScreenLayout;
    /**
     * Talk time in seconds, counted by CallTimerListener and logged by recordCall on hang-up.
     */
    int callSeconds;

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private Bitmap photoBitmap, notificationIcon;

    /**
     * False while ringing and true after onCallConnected. It chooses the notification kind in
     * onPause and gates the proximity handling and the back key.
     */
    boolean connected;
    long callId;
    ContactProfile contact;
    /**
     * Static, so it is shared across all pages; each onCreate overwrites it before the subclasses
     * format text with it.
     */
    public static Locale locale;

    /**
     * What values the two message codes and two notification ids take does not matter, as long as
     * each is distinct within its kind. With distinct notification ids, the ongoing notification
     * can replace the incoming one by cancelling it.
     */
    private final int ringTimeoutMessage = 1;
    private final int pauseTimeoutMessage = 2;
    private final int incomingNotificationId = 10001;
    private final int ongoingNotificationId = 10002;

    /**
     * Receives the ring-timeout and pause-timeout messages posted below.
     */
    private Handler handler = new PageHandler(this);

    public ParentPageActivity() {
        // Marks a call active from construction onward, even before onCreate checks the id.
        CallUtils.callActive = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chosen language, as the app's other screens have it.
        ParentActivity.applyLanguage(this);

        callId = getIntent().getLongExtra("id", 0);
        // A missing or 0 "id" extra ends the screen here, skipping contact loading, ringing and
        // the timeout; subclasses then return straight after super.onCreate, and onDestroy has
        // nothing to release.
        if (callId == 0) {
            CallUtils.callActive = false;
            this.finish();
            return;
        }

        CallUtils.callActive = true;

        connected = false;

        // Set before the contact is loaded, so every later text and notification uses this locale.
        locale = LanguageList.getLocale(this, 1);

        ScreenWakeHelper.getInstance().acquireWakeLock(this);
        ScreenWakeHelper.getInstance().keepScreenOn(this);

        contact = ContactLoader.getInstance().loadContact(this, callId);

        // Ringing audio setup: the volume keys adjust the ring stream and the mode is set to
        // ringtone before the contact's ringtone starts.
        audioManager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);
        this.setVolumeControlStream(AudioManager.STREAM_RING);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        contact.playRingtone(this);

        if (contact.getVibrate()) {
            VibratorUtils.vibrate(this, true);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showIncomingNotification();

        // 60000 ms is a 60-second ring timeout. onCallConnected and releaseResources remove it, so
        // the message only arrives if the call is never answered or ended.
        handler.sendEmptyMessageDelayed(ringTimeoutMessage, 60000L);
    }

    public void onCallConnected() {
        // Set first so the sensor handling and onPause treat the call as connected from here on.
        connected = true;

        handler.removeMessages(ringTimeoutMessage);

        RingtonePlayer.getInstance().stop();
        VibratorUtils.cancelVibrate(this);

        // In-call audio routes to the earpiece with the speaker off, and the volume keys now
        // adjust the voice stream.
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);

        contact.playVoice(this);

        incomingCallText.setVisibility(View.GONE);

        callTimer.setVisibility(View.VISIBLE);
        // A base of now makes the timer start at 00:00; the tick listener then counts callSeconds
        // for hangUp to log.
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();
        callTimer.setOnChronometerTickListener(new CallTimerListener(this));

        showOngoingNotification();
    }

    public void rejectCall() {
        // Logs a rejected call, unlike hangUp, which logs an incoming call with its talk time.
        CallActionHelper.recordRejectedCall(this, callId);
        // Resources are released before finish. onDestroy calls releaseResources again, so every
        // step in it has to tolerate running twice.
        releaseResources();
        finish();
    }

    public void hangUp() {
        // callSeconds is still 0 if the call never connected, so a hang-up while ringing is logged
        // as an incoming call of zero seconds.
        CallActionHelper.recordCall(this, callId, CallLog.Calls.INCOMING_TYPE, callSeconds);
        releaseResources();
        finish();
    }


    /**
     * A local file path takes precedence over a contact URI. A new drawable is loaded on each
     * call, and the result is null when both are empty or the load gives nothing.
     */
    public Drawable getPhotoDrawable() {
        Drawable drawable = null;
        if (!contact.getHeadPath().equals(""))
            drawable = Drawable.createFromPath(contact.getHeadPath());
        else if (!contact.getHeadUri().equals(""))
            drawable = CallUtils.loadContactPhotoDrawable(getContentResolver(), contact.getHeadUri());
        return drawable;
    }

    /**
     * Same source order as getPhotoDrawable, but the decoded bitmap is cached in photoBitmap and
     * shared with the notification icon and subclasses. A null result is not cached, so the next
     * call tries again.
     */
    public Bitmap getPhotoBitmap() {
        if (photoBitmap == null) {
            if (!contact.getHeadPath().equals(""))
                photoBitmap = BitmapFactory.decodeFile(contact.getHeadPath());
            else if (!contact.getHeadUri().equals(""))
                photoBitmap = CallUtils.loadContactPhotoBitmap(getContentResolver(), contact.getHeadUri());
        }

        return photoBitmap;
    }


    /**
     * Undoes what onCreate and onCallConnected set up: timers, notifications, audio mode, wake
     * lock, ringtone and vibration, then the bitmaps.
     */
    private void releaseResources() {
        CallUtils.callActive = false;

        connected = false;

        handler.removeMessages(ringTimeoutMessage);
        handler.removeMessages(pauseTimeoutMessage);

        notificationManager.cancel(incomingNotificationId);
        notificationManager.cancel(ongoingNotificationId);

        audioManager.setMode(AudioManager.MODE_NORMAL);

        ScreenWakeHelper.getInstance().release();

        // stop ring tone
        RingtonePlayer.getInstance().stop();

        // stop vibrate
        VibratorUtils.cancelVibrate(this);


        // notificationIcon can be the same object as photoBitmap, and this method can run twice,
        // so each recycle is guarded by isRecycled.
        if (photoBitmap != null && !photoBitmap.isRecycled())
            photoBitmap.recycle();
        if (notificationIcon != null && !notificationIcon.isRecycled())
            notificationIcon.recycle();
    }

    public void onResume() {
        super.onResume();

        // The sensor service and proximity sensor are looked up once and reused on later resumes.
        if (sensorManager == null || proximitySensor == null) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Coming back within 60 seconds cancels the pause timeout scheduled in onPause.
        handler.removeMessages(pauseTimeoutMessage);
    }

    public void onPause() {
        super.onPause();

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // Skipped once releaseResources has cleared callActive, so a finishing page posts no new
        // notification.
        if (CallUtils.callActive) {
            if (connected) {
                // schedule the pause timeout message after 60s
                handler.sendEmptyMessageDelayed(pauseTimeoutMessage, 60000);
                showOngoingNotification();
            } else
                showIncomingNotification();
        }
    }

    @Override
    public void onDestroy() {
        // With id 0 nothing was acquired, and notificationManager and audioManager were never set.
        if (callId != 0) releaseResources();
        super.onDestroy();
    }


    // Notification
    private void setupNotification(Builder builder) {
        // The same builder setup serves both notifications. The ticker is added only while
        // ringing, and the title falls back to the number when the name is empty.
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(false);
        builder.setDefaults(32);

        if (!connected) {
            builder.setTicker(contact.getName().equals("") ? contact.getNumber() : contact.getName());
        }

        builder.setContentTitle(contact.getName().equals("") ? contact.getNumber() : contact.getName());

        // Tapping the notification starts the runtime subclass, not this base class. Request code
        // 0 with FLAG_UPDATE_CURRENT reuses and updates one pending intent.
        builder.setContentIntent(PendingIntent.getActivity(this,
                0, new Intent(this, this.getClass()), PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setSmallIcon(android.R.drawable.stat_sys_phone_call);

        // Large icon
        notificationIcon = getPhotoBitmap();
        if (notificationIcon == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes the placeholder at half width and height, a quarter of the
            // pixels; UI type 4 uses 4, an eighth of each side. Types 1, 5, 6, 7 and 12 decode the
            // system call icon at full size. Any other type leaves the icon null.
            options.inSampleSize = 2;
            switch (DeviceInfo.getInstance(this).getUiType()) {
                case 9:
                    notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.android_23x_picture_unknown, options);
                    break;
                case 2:
                case 3:
                case 8:
                    notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.android_44x_picture_unknown, options);
                    break;
                case 4:
                    options.inSampleSize = 4;
                    notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.android_50x_img_no_image, options);
                    break;
                case 1:
                case 5:
                case 6:
                case 7:
                case 12:
                    notificationIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_phone_call);
                    break;
                case 10:
                case 11:
                    notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.s2_call_img_unknown, options);
                    break;
                default:
                    break;
            }
        }
        builder.setLargeIcon(notificationIcon);
    }

    private void showIncomingNotification() {
        Builder builder = new Builder(this);
        setupNotification(builder);
        builder.setContentText(getString(R.string.incoming_call));

        notificationManager.notify(incomingNotificationId, builder.build());
    }

    private void showOngoingNotification() {
        // The incoming notification is removed first, so only the ongoing one is shown after
        // connecting.
        notificationManager.cancel(incomingNotificationId);

        Builder builder = new Builder(this);
        setupNotification(builder);
        builder.setContentText(getString(R.string.ongoing_call));

        // Makes the notification show a running chronometer instead of a fixed time.
        builder.setUsesChronometer(true);

        notificationManager.notify(ongoingNotificationId, builder.build());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The call key answers, the end-call key hangs up, and back hangs up only when
            // connected. While ringing, back is still consumed by returning true, so it does
            // nothing.
            case KeyEvent.KEYCODE_CALL:
                onCallConnected();
                break;

            case KeyEvent.KEYCODE_BACK:
                if (connected) {
                    hangUp();
                }
                break;

            case KeyEvent.KEYCODE_ENDCALL:
                hangUp();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored until the call connects, so the screen never blacks out while
        // ringing.
        float distance = event.values[0];
        if (!connected)
            return;

        if (isNear(distance))
            blackScreen();
        else
            lightScreen();
    }

    private boolean isNear(float distance) {
        // Concatenating with an empty string turns a null manufacturer into the text null instead
        // of throwing. Motorola devices count any reading of 3 or less as near; others need
        // exactly 0, so a reading of 5.0 lights the screen on both.
        if (("" + android.os.Build.MANUFACTURER).trim().toLowerCase(Locale.US).contains("motorola"))
            return distance <= 3;
        else
            return (distance == 0);
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Hides the full-screen overlay and drops FLAG_FULLSCREEN. Any failure is logged and
     * swallowed, so a sensor event can never crash the page.
     */
    private void lightScreen() {
        WindowManager.LayoutParams attributes;
        try {
            fullScreenLayout.setVisibility(View.GONE);
            attributes = getWindow().getAttributes();
            attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            Analytics.logError(this, "ParentPageActivity/lightScreen", e, false);
            e.printStackTrace();
        }

    }

    /**
     * Shows the full-screen overlay over the call screen and sets FLAG_FULLSCREEN. Like
     * lightScreen, it clears FLAG_LAYOUT_NO_LIMITS and logs any failure instead of throwing.
     */
    private void blackScreen() {
        WindowManager.LayoutParams attributes;
        try {
            fullScreenLayout.setVisibility(View.VISIBLE);
            attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception e) {
            Analytics.logError(this, "ParentPageActivity/blackScreen", e, false);
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {   //方向为横向

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  //方向为竖向

        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {   //是否隐藏实体键盘

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {   //是否显示实体键盘

        }
        super.onConfigurationChanged(newConfig);
    }

}
