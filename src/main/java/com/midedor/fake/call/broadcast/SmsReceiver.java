/*
 * Runs only when this app is the default SMS package on KitKat or later. It turns each PDU in an
 * incoming broadcast into an SmsMessage, copies the sender, time and body into a MessageConfig,
 * and passes that to CallNotifier. The sender's display name comes from getContactName, which
 * queries the contacts provider by the exact number. It returns an empty string when nothing
 * matches or the query throws.
 */
package com.midedor.fake.call.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.midedor.fake.call.model.MessageConfig;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallNotifier;
import com.midedor.fake.call.util.CallUtils;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The KitKat check comes first, so getDefaultSmsPackage is only reached on versions that
        // provide it.
        if (CallUtils.isKitKatOrLater() &&
                Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                // "pdus" is the standard extra holding one raw byte array per message part.
                Object[] pdus = (Object[]) bundle.get("pdus");

                SmsMessage[] messages = new SmsMessage[pdus.length];

                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                // Each part becomes its own MessageConfig with type 1 and smsOrMms 0, and its
                // deadline is the message's own timestamp.
                for (SmsMessage msg : messages) {
                    MessageConfig messageConfig = new MessageConfig();
                    messageConfig.setSmsOrMms(0);
                    messageConfig.setType(1);
                    messageConfig.setDeadline(msg.getTimestampMillis());
                    messageConfig.setNumber(msg.getDisplayOriginatingAddress());
                    messageConfig.setName(getContactName(context, messageConfig.getNumber()));
                    messageConfig.setBody(msg.getDisplayMessageBody());

                    CallNotifier.notifyMessage(context, messageConfig);
                }
            }
        }
    }

    private String getContactName(Context ctx, String phoneNumber) {
        Cursor cursor = null;
        String contactName = "";

        try {
            // Phone.NUMBER is compared for exact string equality with the sender, so a number
            // stored in a different format does not match.
            cursor = ctx.getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + " = ?", new String[]{phoneNumber}, null);

            // Only the first matching row's display name is used.
            if (cursor != null && cursor.moveToNext()) {
                contactName += cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
            }
        } catch (Exception e) {
            Analytics.logError(ctx, "FileUtils/getNameByPhoneNumber", e, false);
            e.printStackTrace();
        } finally {
            // Closing here covers every path, including a failure after the cursor was opened.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactName;
    }
}
