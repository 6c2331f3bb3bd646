/*
 * Routes a broadcast by its long "id" extra. Zero reschedules alarms, a positive id opens a
 * full-screen call activity, and a negative id goes to CallNotifier.notifyMessage. The call
 * activity class is picked from DeviceInfo's UI type. The shared CallUtils.callActive flag decides
 * whether a new screen is launched or the id is handed to CallActionHelper instead. The flag is
 * set right after startActivity, so while it stays true, further positive ids take the handleCall
 * branch.
 */
package com.midedor.fake.call.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallActionHelper;
import com.midedor.fake.call.util.CallNotifier;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.util.ScheduleAlarmManager;
import com.midedor.fake.call.util.ScreenWakeHelper;
import com.midedor.fake.call.pages.Android23xActivity;
import com.midedor.fake.call.pages.Android40xActivity;
import com.midedor.fake.call.pages.Android44xActivity;
import com.midedor.fake.call.pages.Android50xIncomingActivity;
import com.midedor.fake.call.pages.SamsungS2Activity;
import com.midedor.fake.call.pages.SamsungS3S4Activity;
import com.midedor.fake.call.pages.SamsungS4_50x_Activity;
import com.midedor.fake.call.pages.SamsungS5Activity;
import com.midedor.fake.call.pages.SamsungS6Activity;

public class HandlerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is only logged, and no alarm or call work runs.
        if (intent == null) {
            Analytics.logEvent(context, "service启动异常");
        } else {

            // A missing extra reads as 0, so an intent without "id" takes the rescheduling branch
            // rather than opening a call.
            long id = intent.getLongExtra("id", 0);

            // The sign of the id selects the action: id 5 opens a call screen, while id -5 goes to
            // the message notifier.
            if (id == 0) {
                ScheduleAlarmManager.getInstance().updateAlarms(context);
            } else if (id > 0) {
                startCallActivity(context, id);
            } else {
                CallNotifier.notifyMessage(context, id);
            }
        }
    }

    private void startCallActivity(Context context, long id) {
        // When a call screen is already marked active, the new id goes to
        // CallActionHelper.handleCall instead of starting another activity.
        if (CallUtils.callActive) {
            CallActionHelper.handleCall(context, id);
        } else {
            Intent intent;

            // call screen for the selected phone style
            switch (DeviceInfo.getInstance(context).getUiType()) {
                case 1:
                    intent = new Intent(context, SamsungS6Activity.class);
                    break;
                case 2:
                case 3:
                    intent = new Intent(context, Android44xActivity.class);
                    break;
                case 4:
                    intent = new Intent(context, Android50xIncomingActivity.class);
                    break;
                case 5:
                case 6:
                    intent = new Intent(context, SamsungS3S4Activity.class);
                    break;
                case 7:
                    intent = new Intent(context, SamsungS5Activity.class);
                    break;
                case 8:
                    intent = new Intent(context, Android40xActivity.class);
                    break;
                case 9:
                    intent = new Intent(context, Android23xActivity.class);
                    break;
                case 10:
                case 11:
                    intent = new Intent(context, SamsungS2Activity.class);
                    break;
                case 12:
                    intent = new Intent(context, SamsungS4_50x_Activity.class);
                    break;
                // Any UI type outside 1 to 12 falls back to the same screen as types 2 and 3.
                default:
                    intent = new Intent(context, Android44xActivity.class);
            }

            ScreenWakeHelper.getInstance().acquireWakeLock(context);
            // A receiver's Context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The launched screen receives the same id under the same "id" key.
            intent.putExtra("id", id);
            context.startActivity(intent);
            // This is set after launching, so later positive ids go through the handleCall branch
            // until the flag is cleared.
            CallUtils.callActive = true;
        }
    }
}
