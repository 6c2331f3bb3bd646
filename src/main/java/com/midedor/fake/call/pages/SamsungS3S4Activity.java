/*
 * Shows a Samsung S3- or S4-style incoming-call screen and turns it into the in-call screen.
 * onCreate picks the layout and arrow animations from the device UI type, binds contact details,
 * and starts the arrow animations. It attaches touch handling to the answer and reject buttons and
 * a click handler to end call. Pressing answer or reject enlarges its circle, and lifting the
 * finger answers through onCallConnected or rejects the call. The photo drawable found while
 * binding is kept so onCallConnected can tell whether a placeholder is needed.
 */
package com.midedor.fake.call.pages;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.DeviceInfo;

public class SamsungS3S4Activity extends ParentPageActivity implements
		View.OnClickListener, View.OnTouchListener {
	
	private ImageView incomingAnimView;
	private RelativeLayout nameLayout;
	private RelativeLayout answerLayout;
	private ImageView answerButton;
	private ImageView answerSmallCircle;
	private ImageView answerBigCircle;
	private ImageView rejectButton;
	private ImageView rejectSmallCircle;
	private ImageView rejectBigCircle;
	private ImageView answerArrow;
	private ImageView rejectArrow;
	private LinearLayout handleLayout;
	private LinearLayout receiveBottomLayout;
	private RelativeLayout holdLayout;
	private ImageView volumeButton;
	private ImageView endCallButton;
    private Drawable photoDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With callId 0 nothing past the parent's setup runs: no layout, views or listeners.
		if (callId == 0) return;
		
		// UI type 6 selects the S3 layout and 5 the S4 layout; the same two values pick the arrow
		// animations further down.
		switch (DeviceInfo.getInstance(this).getUiType()) {
		case 6:
			setContentView(R.layout.ui_samsung_s3);
			Analytics.logEvent(this, "ui samsung s3");
			break;
		case 5:
			setContentView(R.layout.ui_samsung_s4);
			Analytics.logEvent(this, "ui samsung s4");
			break;
		default:
			break;
		}
		
		// Looked up before bindContactViews, which draws the incoming animation on this view when
		// there is no photo.
		incomingAnimView = (ImageView) findViewById(R.id.incoming_anim);
		
		bindContactViews();
		
		nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
		answerLayout = (RelativeLayout) findViewById(R.id.answer_layout);
		answerButton = (ImageView) findViewById(R.id.answer);
		answerButton.setOnTouchListener(this);
		answerSmallCircle = (ImageView) findViewById(R.id.answer_small_circle);
		answerBigCircle = (ImageView) findViewById(R.id.answer_big_circle);
		rejectButton = (ImageView) findViewById(R.id.reject);
		rejectButton.setOnTouchListener(this);
		rejectSmallCircle = (ImageView) findViewById(R.id.reject_samll_circle);
		rejectBigCircle = (ImageView) findViewById(R.id.reject_big_circle);
		answerArrow = (ImageView) findViewById(R.id.answer_arrow);
		rejectArrow = (ImageView) findViewById(R.id.reject_arrow);
		// The arrow backgrounds are set per UI type here because the AnimationDrawable casts and
		// starts below rely on these animation resources being in place.
		switch (DeviceInfo.getInstance(this).getUiType()) {
		case 6:
			answerArrow.setBackgroundResource(R.anim.s3_blue_arrow);
			rejectArrow.setBackgroundResource(R.anim.s3_red_arrow);
			break;
		case 5:
			answerArrow.setBackgroundResource(R.anim.s4_blue_arrow);
			rejectArrow.setBackgroundResource(R.anim.s4_red_arrow);
			break;
		default:
			break;
		}
		((AnimationDrawable) answerArrow.getBackground()).start();
		((AnimationDrawable) rejectArrow.getBackground()).start();
		
		handleLayout = (LinearLayout) findViewById(R.id.handle_layout);
		receiveBottomLayout = (LinearLayout) findViewById(R.id.receive_bottom_layout);
		holdLayout = (RelativeLayout) findViewById(R.id.hold_layout);
		volumeButton = (ImageView) findViewById(R.id.volume);
		endCallButton = (ImageView) findViewById(R.id.endcall);
		
		// Only the end-call button gets a click listener; answer and reject act through onTouch.
		endCallButton.setOnClickListener(this);
	}
	
	@Override
	public void onCallConnected() {

        super.onCallConnected();

        // Without a photo, the animation view gets the static unknown-caller image for the
        // connected screen.
        if(photoDrawable == null) {
			incomingAnimView.setImageResource(R.drawable.s3_call_img_unknown);
		}
		// Tints the name area with a semi-transparent colour: in #AARRGGBB form the 0x99 alpha is
		// 153 of 255, about 60% opaque.
		nameLayout.setBackgroundColor(Color.parseColor("#99629224"));
		// The answer area keeps its space; the handle row is removed entirely.
		answerLayout.setVisibility(View.INVISIBLE);
		handleLayout.setVisibility(View.GONE);
		receiveBottomLayout.setVisibility(View.VISIBLE);
		holdLayout.setVisibility(View.VISIBLE);
		volumeButton.setVisibility(View.VISIBLE);
	}
	
	private void bindContactViews() {
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);
		callTimer = (Chronometer) findViewById(R.id.time_view);
		incomingCallText = (TextView) findViewById(R.id.incoming_call);
		photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

        // set name & number
        if(contact.getName().equals("")) {
            // An unnamed contact shows its number on the name line and clears the number line; the
            // contact object itself is not changed.
            nameText.setText(contact.getNumber());
            numberText.setText("");
        } else {
            nameText.setText(contact.getName());
            numberText.setText(contact.getNumber());
        }

        photoDrawable = getPhotoDrawable();

        // Without a photo, the incoming animation runs on the separate animation view and the head
        // view keeps whatever the layout gives it.
        if (photoDrawable == null) {
            incomingAnimView.setBackgroundResource(R.anim.s3_incoming_anim);
            ((AnimationDrawable) incomingAnimView.getBackground()).start();
        }
        else {
            photoView.setImageDrawable(photoDrawable);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reject:
			rejectCall();
			break;
		case R.id.receive:
			onCallConnected();
			break;
		case R.id.endcall:
			hangUp();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true for every event, so touches on answer and reject are consumed here and never
	 * reach their click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
		case R.id.answer:
			switch (event.getAction()) {
			// Pressing swaps the small circle for the big one, and releasing ends the gesture with
			// the call action; other actions, such as moves, change nothing.
			case MotionEvent.ACTION_DOWN:
				answerBigCircle.setVisibility(View.VISIBLE);
				answerSmallCircle.setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				onCallConnected();
				break;
			default:
				break;
			}
			break;
		case R.id.reject:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rejectBigCircle.setVisibility(View.VISIBLE);
				rejectSmallCircle.setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				rejectCall();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		return true;
	}

}
