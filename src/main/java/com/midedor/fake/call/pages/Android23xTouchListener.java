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
		// Pressing a tab shows only that tab's hint in place of the number, and a press matching
		// neither tab changes nothing. Releasing always restores the number.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // show the hint of the tab being dragged
            if (activity.slidingView.currentTab == activity.slidingView.secondTab) {
                activity.numberText.setVisibility(View.INVISIBLE);
                activity.firstTabHint.setVisibility(View.INVISIBLE);
                activity.secondTabHint.setVisibility(View.VISIBLE);
            } else if (activity.slidingView.currentTab == activity.slidingView.firstTab) {
                activity.numberText.setVisibility(View.INVISIBLE);
                activity.firstTabHint.setVisibility(View.VISIBLE);
                activity.secondTabHint.setVisibility(View.INVISIBLE);
            }
			break;
		case MotionEvent.ACTION_UP:
            activity.numberText.setVisibility(View.VISIBLE);
            activity.firstTabHint.setVisibility(View.INVISIBLE);
            activity.secondTabHint.setVisibility(View.INVISIBLE);
            break;
		default:
			break;
		}
		// Returning false lets the sliding view still handle the drag itself.
		return false;
	}
}
