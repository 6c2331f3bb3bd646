/*
 * Lays out an answer tab and a decline tab, whose drawables are chosen by the DeviceInfo UI type,
 * and turns a horizontal drag of either tab into a trigger. onInterceptTouchEvent claims a gesture
 * that lands on either tab's hit rect, selects that tab and hides the other. After that,
 * onTouchEvent moves the tab and its bar with the finger. Crossing 2/3 of the width to the right
 * (answer) or 1/3 to the left (decline) fires the listener once with 0 or 1. Lifting, cancelling
 * or leaving the tab's vertical span resets both tabs, and tracking and triggered carry the
 * gesture state between these two methods.
 */
package com.midedor.fake.call.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.midedor.fake.call.R;
import com.midedor.fake.call.util.DeviceInfo;

public class SlidingTabView extends ViewGroup {
	public SlidingTab answerTab;
	public SlidingTab declineTab;
	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent; read by onTouchEvent and dragTo.
	 */
	public SlidingTab selectedTab;

	/**
	 * When tracking is true, onTouchEvent handles the drag; it is cleared on trigger, release,
	 * cancel or when the finger leaves the tab.
	 */
	private boolean tracking;
	/**
	 * Stops the listener from firing twice in one drag.
	 */
	private boolean triggered = false;
	private Vibrator vibrator;

	private float density;
	/**
	 * The fraction of the view width that the selected tab must cross.
	 */
	private float targetFraction;

	private OnTriggerListener triggerListener;

	public SlidingTabView(final Context context) {
		this(context, null);
	}

	public SlidingTabView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// Only UI types 9, 10 and 11 create tabs; any other type leaves answerTab and declineTab
		// null.
		switch (DeviceInfo.getInstance(context).getUiType()) {
		case 9:
		case 11:
			answerTab = new SlidingTab(this, R.drawable.android_23x_ic_jog_dial_answer,
					R.drawable.android_23x_jog_tab_target_green, R.drawable.android_23x_jog_tab_bar_left_end_pressed,
					R.drawable.android_23x_jog_tab_left_pressed);

			declineTab = new SlidingTab(this, R.drawable.android_23x_ic_jog_dial_decline,
					R.drawable.android_23x_jog_tab_target_red, R.drawable.android_23x_jog_tab_bar_right_end_pressed,
					R.drawable.android_23x_jog_tab_right_pressed);
			break;
		case 10:
			answerTab = new SlidingTab(this, R.drawable.s2_ic_jog_dial_answer, R.drawable.s2_jog_tab_target_green,
					R.drawable.s2_jog_tab_left_bg_press, R.drawable.s2_jog_tab_left_bg);

			declineTab = new SlidingTab(this, R.drawable.s2_ic_jog_dial_decline, R.drawable.s2_jog_tab_target_red,
					R.drawable.s2_jog_tab_right_bg_press, R.drawable.s2_jog_tab_right_bg);
			break;
		
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Fits the taller tab, scaling getTabHeight by density and rounding to the nearest pixel:
		// 60 at density 1.5 gives (int) 90.5 = 90.
		final int height = Math.max((int) (density * answerTab.getTabHeight() + 0.5f), (int) (density * declineTab.getTabHeight() + 0.5f));
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		boolean result = false;

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		// One Rect is reused, so holdingLeft is computed before the decline tab's bounds overwrite
		// it.
		final Rect hit = new Rect();
		answerTab.tabView.getHitRect(hit);
		final boolean holdingLeft = hit.contains((int) x, (int) y);

		declineTab.tabView.getHitRect(hit);
		final boolean holdingRight = hit.contains((int) x, (int) y);

		// Intercepting while tracking routes the rest of the gesture to onTouchEvent even after
		// the finger leaves the tabs.
		if (tracking || holdingLeft || holdingRight) {
			if (action == MotionEvent.ACTION_DOWN) {
				tracking = true;
				triggered = false;
				vibrate(30);
				if (holdingLeft) {
					selectedTab = answerTab;
					targetFraction = 2.0f / 3.0f;
					declineTab.hide();
				} else {
					selectedTab = declineTab;
					targetFraction = 0.3333333f;
					answerTab.hide();
				}
				selectedTab.setState(1);
				selectedTab.showTarget();
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (tracking) {

			final int action = event.getAction();
			final float x = event.getX();
			final float y = event.getY();
			final View w = selectedTab.tabView;
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				dragTo(x, y);
				boolean thresholdReached;
				// With width 480, the answer tab triggers once x passes 320 and the decline tab
				// once x drops below about 160.
				final float target = targetFraction * getWidth();
				if (selectedTab.equals(answerTab)) {
					thresholdReached = x > target;
				} else {
					thresholdReached = x < target;
				}
				// Clearing tracking here makes later moves fall through, so the listener fires at
				// most once per drag.
				if (!triggered && thresholdReached) {
					triggered = true;
					tracking = false;
					selectedTab.setState(2);
					fireTrigger(selectedTab.equals(answerTab) ? 0 : 1);
				}
				// Leaving the dragged tab's vertical span cancels the drag and restores both tabs.
				if (y > w.getBottom() || y < w.getTop()) {
					tracking = false;
					triggered = false;
					resetTabs();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracking = false;
				triggered = false;
				resetTabs();
				break;
			}
		}
		// Returns true while a drag is live; otherwise the event goes to the ViewGroup default.
		return tracking || super.onTouchEvent(event);
	}

	public void resetTabs() {
		answerTab.reset();
		declineTab.reset();
		// Passes this view's own bounds in its parent, the same kind of coordinates that onLayout
		// receives.
		layoutTabs(getLeft(), getTop(), getRight(), getBottom());
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// Lays out only when size or position changed, so other layout passes keep a dragged tab's
		// offset.
		if (changed) {
			layoutTabs(l, t, r, b);
		}

	}

	public void layoutTabs(final int l, final int t, final int r, final int b) {
		// The last argument picks the side: 0 for the answer tab, 1 for decline.
		answerTab.layoutTab(l, t, r, b, 0);
		declineTab.layoutTab(l, t, r, b, 1);
		invalidate();
	}

	private void dragTo(final float x, final float y) {
		// Centre the grabbed tab horizontally on x
		final View w = selectedTab.tabView;
		final View v = selectedTab.barView;
		// This offset puts the tab's centre at x: left 10, width 100 and x 200 give 200 - 10 - 50
		// = 140, so the new left is 150. The bar moves by the same amount to stay with the tab.
		final int off = (int) x - w.getLeft() - w.getWidth() / 2;
		w.offsetLeftAndRight(off);
		v.offsetLeftAndRight(off);
		invalidate();
	}

	public void setLeftHintText(final int resId) {
		answerTab.setHintText(resId);
	}

	public void setLeftHintText(final String text) {
		answerTab.setHintText(text);
	}

	public void setRightHintText(final int resId) {
		declineTab.setHintText(resId);
	}

	public void setRightHintText(final String text) {
		declineTab.setHintText(text);
	}

	/**
	 * Fetches the vibrator service on first use. A grab vibrates for 30 ms and a trigger for 40
	 * ms.
	 */
	private synchronized void vibrate(final long duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(duration);
	}

	public void setOnTriggerListener(final OnTriggerListener listener) {
		triggerListener = listener;
	}

	/**
	 * With no listener set, a trigger only vibrates.
	 */
	private void fireTrigger(final int whichHandle) {
		vibrate(40);
		if (triggerListener != null) {
			triggerListener.onTrigger(this, whichHandle);
		}
	}
}
