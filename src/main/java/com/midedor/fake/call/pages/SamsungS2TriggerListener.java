/*
 * Turns trigger callbacks into activity calls: target 0 connects the call, target 1 rejects it,
 * and any other target is ignored.
 */
package com.midedor.fake.call.pages;

import android.view.View;

import com.midedor.fake.call.view.OnTriggerListener;

class SamsungS2TriggerListener implements OnTriggerListener
{
	final SamsungS2Activity activity;

	SamsungS2TriggerListener(SamsungS2Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTrigger(View v, int where)
	{
		switch(where)
		{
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
