/*
 * Replaces the maker's library com.midedor.baselib (not served): asks the app's handler receiver
 * to re-arm every alarm after a call or message is saved.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.content.Intent;

import com.midedor.fake.call.broadcast.HandlerReceiver;
import com.midedor.fake.call.util.CallUtils;

public class ServiceHelper {

    public void start(Context context) {
        // No "id" extra: HandlerReceiver reads 0 and re-arms every alarm from the store.
        Intent intent = new Intent(CallUtils.getHandlerAction());
        intent.setClass(context, HandlerReceiver.class);
        context.sendBroadcast(intent);
    }
}
