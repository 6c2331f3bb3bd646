/*
 * Dispatches messages to the activity: code 1 rejects the call, code 2 hangs up, and other codes
 * do nothing before the base handler runs.
 */
package com.midedor.fake.call.pages;

import android.os.Handler;
import android.os.Message;

class PageHandler extends Handler
{
	final ParentPageActivity activity;

	PageHandler(ParentPageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			activity.rejectCall();
			break;
		case 2:
			activity.hangUp();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
