/*
 * Runs page refreshes for FakeCallActivity's three pages on the thread that created the handler.
 * message.what selects the page: 2 is the first page, 1 the second and 3 the third.
 */
package com.midedor.fake.call;

import android.os.Handler;
import android.os.Message;

class FakeCallHandler extends Handler {
    final FakeCallActivity activity;

    FakeCallHandler(FakeCallActivity fakeCallActivity) {
        this.activity = fakeCallActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 2:
                activity.firstPage.refresh();
                return;
            case 1:
                activity.secondPage.refreshCustomTime();
                return;
            // Case 3 leaves the switch and reaches the line below, while every other code returns
            // first.
            case 3:
        }
        activity.thirdPage.refreshCustomTimeText();
    }
}
