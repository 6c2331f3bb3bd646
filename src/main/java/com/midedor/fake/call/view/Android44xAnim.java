/*
 * A full-width black View that draws a ring-style incoming-call dial whose size and hint icon
 * depend on the DeviceInfo UI type. A worker thread started by startAnimation cycles ten idle
 * frames every 150 ms and posts redraws until stopAnimation clears the animating flag. Touch
 * events track the finger and sort it into right, left or top zones measured from the ring centre,
 * which is half the screen width across and half of dialSize down. While touched, onDraw shows
 * coloured highlight circles and swaps in activated icons. On release, the answer zone calls
 * onCallConnected and the decline zone calls rejectCall.
 */
package com.midedor.fake.call.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.midedor.baselib.utils.ScreenUtils;
import com.midedor.fake.call.R;
import com.midedor.fake.call.pages.ParentPageActivity;
import com.midedor.fake.call.util.DeviceInfo;

public class Android44xAnim extends View implements Runnable {

	private Bitmap answerIcon;
	private Bitmap hintIcon;
	private Bitmap declineIcon;
	private Bitmap answerPressedIcon;
	private Bitmap declinePressedIcon;
	private Bitmap touchHandle;
	private Bitmap pressedHandle;
	/**
	 * Ten idle frames, loaded from consecutive drawable ids starting at
	 * android_44x_anim_touch_handle_06 and cycled by run.
	 */
	private Bitmap[] frames = new Bitmap[10];

	private int frameIndex = 0;
	private Paint paint;

	private volatile boolean animating = false;

	private boolean touching = false;
	private float touchX;
	private float touchY;

	private final int STATE_CENTER = 0;
	private final int STATE_ANSWER = 1;
	private final int STATE_TOP = 2;
	private final int STATE_DECLINE = 3;
	private int dragState = STATE_CENTER;

	private ParentPageActivity activity;

	/**
	 * ringRadius and handleRadius are in pixels. dialHeight and dialSize hold the same value, and
	 * the ring centre's y is dialSize / 2.
	 */
	private float ringRadius;
	private int dialSize;
	private int dialHeight;
	private float handleRadius;

	public Android44xAnim(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		activity = (ParentPageActivity)context;

		// The default diameter is 0.69 of the screen width and is kept for UI types other than 2
		// and 3: 720 px gives (int) 496.8 = 496, so the radius is 248.
		int ringDiameter = (int) (ScreenUtils.getScreenWidth(activity) * 0.69f);
		switch (DeviceInfo.getInstance(context).getUiType()) {
			case 2:
				ringDiameter = (int) (ScreenUtils.getScreenWidth(activity) * 0.69f);
				// Type 2 narrows the ring on screens 480 px wide or less: 480 * 0.65 = 312, so the
				// radius is 156. Type 3 uses 400/480 of the width, which is 400 on a 480 px
				// screen.
				if (ScreenUtils.getScreenWidth(activity) <=  480) {
					ringDiameter = (int) (ScreenUtils.getScreenWidth(activity) * 0.65f);
				}
				break;
			case 3:
				ringDiameter = ScreenUtils.getScreenWidth(activity) * 400 / 480;
				break;
		}
		ringRadius  = ringDiameter / 2f;
		// Radius of the highlight circles and the zone inset: 47 dp in pixels, which is 70.5 at
		// density 1.5.
		handleRadius =  ScreenUtils.getDensity(activity) * 47;
		// The view is 1.048 times the screen width tall: 480 * 1.048 = 503.04, truncated to 503.
		dialHeight =  (int) (ScreenUtils.getScreenWidth(activity) * 1.048f);
		dialSize = dialHeight;

		// Load resources
		Resources r = getResources();

		answerIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_lockscreen_answer_normal);

		// Only UI types 2 and 3 assign hintIcon; for any other type it stays null.
		switch (DeviceInfo.getInstance(context).getUiType()) {
			case 2:
				hintIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_text_holo_dark);
				break;
			case 3:
				hintIcon = BitmapFactory.decodeResource(r, R.drawable.stat_notify_sms);
				break;
		}

		declineIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_lockscreen_decline_normal);
		answerPressedIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_lockscreen_answer_activated);
		declinePressedIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_lockscreen_decline_activated);
		touchHandle = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_in_call_touch_handle_normal);
		pressedHandle = BitmapFactory.decodeResource(r, R.drawable.android_44x_anim_handle);

		for (int i = 0; i < frames.length; i += 1) {
			// Each id is the first frame's id plus i, so the ten frames need consecutive resource
			// ids.
			int resId = R.drawable.android_44x_anim_touch_handle_06 + i;
			frames[i] = BitmapFactory.decodeResource(r, resId);
		}
	}

	/**
	 * Each call spawns another worker thread; two calls without a stop leave two threads advancing
	 * frameIndex.
	 */
	public void startAnimation() {
		animating = true;
		new Thread(this).start();
	}

	/**
	 * Only clears the flag. The worker exits after its current sleep and one last postInvalidate.
	 */
	public void stopAnimation() {
		animating = false;
	}

	/**
	 * Ignores the parent's specs and always reports screen width by dialHeight.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(ScreenUtils.getScreenWidth(activity), dialHeight);
		setMeasuredDimension(ScreenUtils.getScreenWidth(activity), dialHeight);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0,  ScreenUtils.getScreenWidth(activity), dialHeight, paint);

		// Same layering as the idle and touched modes, but here the zone highlights are filled
		// circles and drawButtons draws last so the icons sit on top of them.
		if (touching) {
			drawRing(canvas);

			switch (dragState) {
			case STATE_CENTER:
				drawTouchedHandle(canvas);
				break;
			case STATE_ANSWER:
				drawAnswerHighlight(canvas);
				break;
			case STATE_TOP:
				drawTopHighlight(canvas);
				break;
			case STATE_DECLINE:
				drawDeclineHighlight(canvas);
				break;
			}

			drawButtons(canvas);
		} else {
			drawFrame(canvas);
			drawCenterHandle(canvas);
		}
	}

	/**
	 * Catches errors separately, but each branch only prints, so the loop runs until animating is
	 * false. postInvalidate is used because this is not the UI thread.
	 */
	public void run() {
		while (animating) {
			try {
				// Wrapped before it is stored, so onDraw never reads an index past the last frame.
				frameIndex = (frameIndex + 1) % frames.length;

				Thread.sleep(150);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			} catch (final Error e) {
				e.printStackTrace();
			}
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			touchX = event.getX();
			touchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// Parks the touch point at the ring centre. dialSize / 2 is integer division, so 503
			// gives 251.
			touchX = ScreenUtils.getScreenWidth(activity) / 2;
			touchY = dialSize / 2;
			// The action depends on the zone left by the last ACTION_MOVE; a tap with no move does
			// nothing.
			switch (dragState) {
			case STATE_ANSWER:
				activity.onCallConnected();
				break;
			case STATE_DECLINE:
				activity.rejectCall();
				break;
			}
			dragState = STATE_CENTER;
			break;
		case MotionEvent.ACTION_MOVE:
			touching = true;
			touchX = event.getX();
			touchY = event.getY();
			dragState = STATE_CENTER;
			// Checks right, then left, then top. With width 480, UI type 3 and density 1.5, the
			// centre x is 240, ringRadius 200 and handleRadius 70.5. Answer then needs x > 369.5,
			// decline x < 110.5, and top y < 251 - 129.5 = 121.5.
			if (touchX > ( ScreenUtils.getScreenWidth(activity) / 2 + ringRadius - handleRadius)) {
				// On the right
				dragState = STATE_ANSWER;
			} else if (touchX < ( ScreenUtils.getScreenWidth(activity) / 2 - ringRadius + handleRadius)) {
				// On the left
				dragState = STATE_DECLINE;
			} else if (touchY < (dialSize / 2 - ringRadius + handleRadius)) {
				// On the top
				dragState = STATE_TOP;
			} else {
				dragState = STATE_CENTER;
			}
			break;
		}
		return true;
	}

	/**
	 * Replaces the shared paint with a 2 dp dark stroke and circles the ring centre at ringRadius.
	 */
	private void drawRing(final Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#181818"));
		paint.setStrokeWidth(2 * ScreenUtils.getDensity(activity));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle( ScreenUtils.getScreenWidth(activity) / 2, dialSize / 2, ringRadius, paint);
	}

	/**
	 * Fills a green circle of handleRadius on the ring's rightmost point. The top variant fills
	 * the same green at the topmost point, and decline fills red at the leftmost point.
	 */
	private void drawAnswerHighlight(final Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#9CCF00"));
		canvas.drawCircle( ScreenUtils.getScreenWidth(activity) / 2 + ringRadius, dialSize / 2, handleRadius, paint);
	}

	private void drawTopHighlight(final Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#9CCF00"));
		canvas.drawCircle( ScreenUtils.getScreenWidth(activity) / 2, dialSize / 2 - ringRadius, handleRadius, paint);
	}

	private void drawDeclineHighlight(final Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#FF3C39"));
		canvas.drawCircle( ScreenUtils.getScreenWidth(activity) / 2 - ringRadius, dialSize / 2, handleRadius,
				paint);
	}

	/**
	 * While the finger is in the answer or decline zone, the activated icon replaces the normal
	 * one, but the position still uses the normal icon's size.
	 */
	private void drawButtons(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(hintIcon,  ScreenUtils.getScreenWidth(activity) / 2 - hintIcon.getWidth() / 2, dialSize / 2 - ringRadius
					- hintIcon.getHeight() / 2, null);
			canvas.drawBitmap(dragState == STATE_ANSWER ? answerPressedIcon : answerIcon,
					 ScreenUtils.getScreenWidth(activity) / 2 + ringRadius - answerIcon.getWidth() / 2, dialSize / 2 - answerIcon.getHeight()
							/ 2, null);
			canvas.drawBitmap(dragState == STATE_DECLINE ? declinePressedIcon : declineIcon,
					 ScreenUtils.getScreenWidth(activity) / 2 - ringRadius - declineIcon.getWidth() / 2, dialSize / 2 - declineIcon.getHeight()
							/ 2, null);
		}
	}

	private void drawCenterHandle(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(touchHandle,  ScreenUtils.getScreenWidth(activity) / 2 - touchHandle.getWidth() / 2, dialSize / 2 - touchHandle.getHeight()
					/ 2, null);
		}
	}

	/**
	 * Centres the pressed handle on the last touch point.
	 */
	private void drawTouchedHandle(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(pressedHandle, touchX - pressedHandle.getWidth() / 2, touchY
					- pressedHandle.getHeight() / 2, null);
		}
	}

	/**
	 * Reads frameIndex, which the worker thread keeps within 0 to 9.
	 */
	private void drawFrame(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(frames[frameIndex], ScreenUtils.getScreenWidth(activity) / 2 - frames[frameIndex].getWidth() / 2,
					dialSize / 2 - frames[frameIndex].getHeight() / 2, null);
		}
	}

	/**
	 * Recycles every bitmap and nulls the fields; the isRecycled checks make repeat calls
	 * harmless. Drawing while animating afterwards would dereference null, so stop the animation
	 * first.
	 */
	public void recycleBitmaps() {

		if (answerIcon != null && !answerIcon.isRecycled()) {
			answerIcon.recycle();
		}
		answerIcon = null;

		if (hintIcon != null && !hintIcon.isRecycled()) {
			hintIcon.recycle();
		}
		hintIcon = null;

		if (declineIcon != null && !declineIcon.isRecycled()) {
			declineIcon.recycle();
		}
		declineIcon = null;

		if (answerPressedIcon != null && !answerPressedIcon.isRecycled()) {
			answerPressedIcon.recycle();
		}
		answerPressedIcon = null;

		if (declinePressedIcon != null && !declinePressedIcon.isRecycled()) {
			declinePressedIcon.recycle();
		}
		declinePressedIcon = null;

		if (touchHandle != null && !touchHandle.isRecycled()) {
			touchHandle.recycle();
		}
		touchHandle = null;

		if (pressedHandle != null && !pressedHandle.isRecycled()) {
			pressedHandle.recycle();
		}
		pressedHandle = null;

		for (int i = 0; i < frames.length; i += 1) {
			if (frames[i] != null && !frames[i].isRecycled()) {
				frames[i].recycle();
			}
			frames[i] = null;
		}
	}
}
