/*
 * Maps a slider trigger on an Android23xActivity to a call action: target 0 answers, target 1
 * rejects, and any other target is ignored.
 */
package com.midedor.fake.call.pages;

import android.view.View;

import com.midedor.fake.call.view.OnTriggerListener;

class Android23xTriggerListener implements OnTriggerListener {
	final Android23xActivity activity;

    Android23xTriggerListener(Android23xActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onTrigger(View v, int target) {
        switch (target) {
		case 0:
			activity.onCallConnected();
			break;
		case 1:
			activity.rejectCall();
			break;
		default:
			break;
		}
	}
}
