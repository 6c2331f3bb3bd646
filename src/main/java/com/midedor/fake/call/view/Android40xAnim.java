/*
 * A full-width black View that draws a ring-style incoming-call control and reports the user's
 * drag to the hosting activity. startAnimation launches a worker thread that advances frameIndex
 * every 150 ms and posts redraws until stopAnimation clears the volatile animating flag; every
 * bitmap draw is skipped while that flag is false. onTouchEvent records the touch point and, on
 * each move, classifies it into a drag zone. onDraw reads touching and dragState to pick between
 * the idle frame loop and the ring with its highlight. On release, the answer zone calls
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

public class Android40xAnim extends View implements Runnable {

	private Bitmap answerIcon;
	private Bitmap smsIcon;
	private Bitmap declineIcon;
	private Bitmap touchHandle;
	private Bitmap pressedHandle;
	private Bitmap[] handleFrames = new Bitmap[5];

	private int frameIndex = 0;
	private Paint paint;

	/**
	 * Volatile because startAnimation and stopAnimation write it on the UI thread while the loop
	 * in run reads it on the worker thread.
	 */
	private volatile boolean animating = false;

	private boolean touching = false;
	private float touchX;
	private float touchY;

	private final int STATE_CENTER = 0;
	private final int STATE_ANSWER = 1;
	private final int STATE_TOP = 2;
	private final int STATE_DECLINE = 3;
	/**
	 * Zone under the finger. It is set only during ACTION_MOVE and read on ACTION_UP, and every
	 * release puts it back to STATE_CENTER.
	 */
	private int dragState = STATE_CENTER;

	private ParentPageActivity activity;

	private float radius;
	private float centerX;
	private float centerY;
	private float hitSlop;
	private int height;

	public Android40xAnim(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The view only works when inflated with a ParentPageActivity as its context; any other
		// context throws ClassCastException here.
		activity = (ParentPageActivity) context;
		// Half of 400/480 of the screen width, with integer math before the final division: a 720
		// px screen gives 720*400/480 = 600, so the radius is 300.
		radius = ScreenUtils.getScreenWidth(activity) * 400 / 480 / 2f;
		// 47 dp converted to pixels. It pulls each zone edge inward from the ring, so a drag
		// counts before it reaches the ring itself.
		hitSlop =  ScreenUtils.getDensity(activity) * 47;
		// The view is 420/800 of the screen height, for example 420 px on an 800 px screen.
		height = (int) (ScreenUtils.getScreenHeight(activity) * 420/800f);
		centerX = ScreenUtils.getScreenWidth(activity) / 2;
		// The ring centre sits at half of (height + 80 dp), below the view's middle: height 420 at
		// density 1.5 gives (420 + 120) / 2 = 270.
		centerY = height + ScreenUtils.getDensity(activity) * 80;
		centerY /=  2f;
		paint = new Paint();
		Resources r = getResources();
		
		answerIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_lockscreen_answer_normal);
		smsIcon = BitmapFactory.decodeResource(r, R.drawable.stat_notify_sms);
		declineIcon = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_lockscreen_decline_normal);
		touchHandle = BitmapFactory.decodeResource(r, R.drawable.android_44x_ic_in_call_touch_handle_normal);
		pressedHandle = BitmapFactory.decodeResource(r, R.drawable.android_40x_ic_lockscreen_handle_pressed);

		// Each id is the first frame's id plus i, so the five frame drawables must have
		// consecutive resource ids.
		for (int i = 0; i < handleFrames.length; i += 1) {
			int resId = R.drawable.android_40x_ic_in_call_touch_handle_04 + i;
			handleFrames[i] = BitmapFactory.decodeResource(r, resId);
		}
	}

	/**
	 * Each call starts its own worker thread, which runs until animating goes false. Two calls
	 * without a stop leave two threads advancing the same frameIndex.
	 */
	public void startAnimation() {
		animating = true;
		new Thread(this).start();
	}

	/**
	 * Only clears the flag. The worker finishes its current sleep, posts one more redraw and then
	 * exits.
	 */
	public void stopAnimation() {
		animating = false;
	}

	/**
	 * The parent's measure specs are ignored; the view always reports screen width by height.
	 */
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(ScreenUtils.getScreenWidth(activity), height);
		setMeasuredDimension(ScreenUtils.getScreenWidth(activity), height);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// A fresh Paint each frame, so the stroke settings left by drawRing do not carry into the
		// next background fill.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, ScreenUtils.getScreenWidth(activity), height, paint);
		
		// While touched, the ring and the zone highlight are drawn first and the three icons on
		// top. Otherwise the cycling frame is drawn with the static handle over it.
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
			drawIcons(canvas);
		} else {
			drawFrame(canvas);
			drawCenterHandle(canvas);
		}
	}

	/**
	 * Any Exception or Error from the body is printed and the loop carries on, so only a cleared
	 * animating flag ends the thread.
	 */
	public void run() {
		while (animating) {
			try {
				// Wrapped before it is stored, so onDraw never reads an index past the last frame.
				frameIndex = (frameIndex + 1) % handleFrames.length;

				Thread.sleep(150);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			// Uses postInvalidate because this runs off the UI thread.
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
		// The action comes from the zone set by the last ACTION_MOVE. A tap with no move leaves
		// dragState at STATE_CENTER and does nothing.
		case MotionEvent.ACTION_UP:
			touching = false;
			touchX = centerX;
			touchY = centerY;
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
			// Tests run right, then left, then top, so a corner position counts as answer or
			// decline. With width 480 and density 1.5, centerX is 240, radius 200 and hitSlop
			// 70.5, so answer needs x > 369.5 and decline needs x < 110.5.
			if (touchX > centerX + radius - hitSlop) {
				// On the right
				dragState = STATE_ANSWER;
			} else if (touchX < centerX - radius + hitSlop) {
				// On the left
				dragState = STATE_DECLINE;
			} else if (touchY < centerY - radius + hitSlop) {
				// On the top
				dragState = STATE_TOP;
			} else {
				dragState = STATE_CENTER;
			}
			break;
		}
		// Always consumes the event, so the view keeps receiving the MOVE and UP events of a
		// gesture it started.
		return true;
	}

	/**
	 * Switches the shared paint to a 2 dp stroke; the bitmap draws that follow pass null and do
	 * not use it.
	 */
	private void drawRing(final Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#181818"));
		paint.setStrokeWidth(2 * ScreenUtils.getDensity(activity));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	/**
	 * Centres the pressed-handle image on the ring's rightmost point; the top and decline variants
	 * use the topmost and leftmost points.
	 */
	private void drawAnswerHighlight(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(pressedHandle, centerX + radius - pressedHandle.getWidth() / 2, centerY - pressedHandle.getWidth() / 2, null);
		}
	}

	private void drawTopHighlight(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(pressedHandle, centerX - pressedHandle.getWidth() / 2, centerY - radius - pressedHandle.getWidth() / 2, null);
		}
	}

	private void drawDeclineHighlight(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(pressedHandle, centerX - radius - pressedHandle.getWidth() / 2, centerY - pressedHandle.getWidth() / 2, null);
		}
	}

	/**
	 * Centres the message, answer and decline icons on the top, right and left points of the ring.
	 */
	private void drawIcons(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap( smsIcon, centerX - smsIcon.getWidth() / 2, centerY - radius - smsIcon.getHeight() / 2, null);
			canvas.drawBitmap( answerIcon, centerX + radius - answerIcon.getWidth() / 2, centerY - answerIcon.getHeight() / 2, null);
			canvas.drawBitmap( declineIcon, centerX - radius - declineIcon.getWidth() / 2, centerY - declineIcon.getHeight() / 2, null);
		}
	}

	private void drawCenterHandle(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap(touchHandle, centerX - touchHandle.getWidth() / 2, centerY - touchHandle.getHeight() / 2, null );
		}
	}

	/**
	 * Centres the pressed handle on the last touch point, so it follows the finger.
	 */
	private void drawTouchedHandle(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap( pressedHandle, touchX - pressedHandle.getWidth() / 2, touchY - pressedHandle.getHeight() / 2, null);
		}
	}

	private void drawFrame(final Canvas canvas) {
		if (animating) {
			canvas.drawBitmap( handleFrames[frameIndex], centerX - handleFrames[frameIndex].getWidth() / 2, centerY - handleFrames[frameIndex].getHeight() / 2, null);
		}
	}

	/**
	 * Frees each decoded bitmap and nulls the field; the isRecycled checks make repeated calls
	 * harmless. The draw helpers dereference these fields while animating is true, so animation
	 * must be stopped first.
	 */
	public void recycleBitmaps() {

		if (answerIcon != null && !answerIcon.isRecycled()) {
			answerIcon.recycle();
		}
		answerIcon = null;

		if (smsIcon != null && !smsIcon.isRecycled()) {
			smsIcon.recycle();
		}
		smsIcon = null;

		if (declineIcon != null && !declineIcon.isRecycled()) {
			declineIcon.recycle();
		}
		declineIcon = null;

		if (touchHandle != null && !touchHandle.isRecycled()) {
			touchHandle.recycle();
		}
		touchHandle = null;

		if (pressedHandle != null && !pressedHandle.isRecycled()) {
			pressedHandle.recycle();
		}
		pressedHandle = null;

		for (int i = 0; i < handleFrames.length; i += 1) {
			if (handleFrames[i] != null && !handleFrames[i].isRecycled()) {
				handleFrames[i].recycle();
			}
			handleFrames[i] = null;
		}
	}
}
