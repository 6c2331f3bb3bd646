/*
 * Called when a drag reaches one of its numbered targets.
 */
package com.midedor.fake.call.view;

import android.view.View;

public interface OnTriggerListener {
    public void onTrigger(View v, int whichTarget);
}
