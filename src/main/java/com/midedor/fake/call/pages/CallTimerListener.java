/*
 * Counts elapsed call time by adding one to the activity's shared callSeconds on every chronometer
 * tick.
 */
package com.midedor.fake.call.pages;

import android.widget.Chronometer;

class CallTimerListener implements Chronometer.OnChronometerTickListener {
	
	final ParentPageActivity activity;

    CallTimerListener(ParentPageActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		activity.callSeconds++;
	}
}
