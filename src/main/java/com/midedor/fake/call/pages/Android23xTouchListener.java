/*
 * Toggles the three hint labels of an Android23xActivity as a touch starts and ends on its slider.
 * On press, the label of the tab the slider reports as selected replaces the number. On release,
 * the number comes back. The listener reads the activity's slider and text fields directly, so
 * those must already be bound.
 */
package com.midedor.fake.call.pages;

import android.view.MotionEvent;
import android.view.View;

class Android23xTouchListener implements View.OnTouchListener {
	final Android23xActivity activity;

    Android23xTouchListener(Android23xActivity activity) {
        this.activity = activity;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false below leaves every event unconsumed, so the touched view still runs its
		// own drag handling. A press with neither tab selected leaves the labels as they are.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // show the hint of the tab being dragged
            if (activity.slider.selectedTab == activity.slider.declineTab) {
                activity.numberText.setVisibility(View.INVISIBLE);
                activity.answerText.setVisibility(View.INVISIBLE);
                activity.declineText.setVisibility(View.VISIBLE);
            } else if (activity.slider.selectedTab == activity.slider.answerTab) {
                activity.numberText.setVisibility(View.INVISIBLE);
                activity.answerText.setVisibility(View.VISIBLE);
                activity.declineText.setVisibility(View.INVISIBLE);
            }
			break;
		case MotionEvent.ACTION_UP:
            activity.numberText.setVisibility(View.VISIBLE);
            activity.answerText.setVisibility(View.INVISIBLE);
            activity.declineText.setVisibility(View.INVISIBLE);
            break;
		default:
			break;
		}
		return false;
	}
}
