/*
 * Shows a Samsung S5-style incoming-call screen and switches it to the in-call screen. onCreate
 * inflates the layout, binds the caller's name, number and photo, and starts the dialling and
 * arrow animations. It attaches onTouch to the answer and reject buttons and onClick to end call.
 * A press shows that side's four ring circles and a pressed button image, and lifting the finger
 * answers via onCallConnected or rejects the call. The photo is used only while binding.
 */
package com.midedor.fake.call.pages;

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

public class SamsungS5Activity extends ParentPageActivity implements
		View.OnClickListener, View.OnTouchListener {
	
	private LinearLayout handleLayout;
	private LinearLayout receiveBottomLayout;
	private ImageView endCallButton;
	private ImageView diallingView;
	private ImageView callMenuButton;
	private ImageView soundUpButton;
	private RelativeLayout answerLayout;
	private ImageView answerButton;
	private ImageView answerFourCircle;
	private ImageView answerThreeCircle;
	private ImageView answerTwoCircle;
	private ImageView answerOneCircle;
	private ImageView rejectButton;
	private ImageView rejectFourCircle;
	private ImageView rejectThreeCircle;
	private ImageView rejectTwoCircle;
	private ImageView rejectOneCircle;
	private ImageView answerArrow;
	private ImageView rejectArrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With callId 0 only the parent's setup runs; the layout and listeners are never set up.
		if (callId == 0) return;
		setContentView(R.layout.ui_samsung_s5);
		Analytics.logEvent(this, "ui samsung s5");
		
		bindContactViews();
		
		diallingView = (ImageView) findViewById(R.id.dialling);
		// Each animation resource is set as the background first, because the AnimationDrawable
		// cast and start that follow rely on it.
		diallingView.setBackgroundResource(R.anim.s5_dialling_anim);
		((AnimationDrawable) diallingView.getBackground()).start();
		// The call menu and volume buttons are looked up now so onCallConnected can show them.
		callMenuButton = (ImageView) findViewById(R.id.call_menu);
		soundUpButton = (ImageView) findViewById(R.id.sound_up);
		
		answerLayout = (RelativeLayout) findViewById(R.id.answer_layout);
		answerButton = (ImageView) findViewById(R.id.answer);
		answerButton.setOnTouchListener(this);
		answerFourCircle = (ImageView) findViewById(R.id.answer_four_circle);
		answerThreeCircle = (ImageView) findViewById(R.id.answer_three_circle);
		answerTwoCircle = (ImageView) findViewById(R.id.answer_two_circle);
		answerOneCircle = (ImageView) findViewById(R.id.answer_one_circle);
		rejectButton = (ImageView) findViewById(R.id.reject);
		rejectButton.setOnTouchListener(this);
		rejectFourCircle = (ImageView) findViewById(R.id.reject_four_circle);
		rejectThreeCircle = (ImageView) findViewById(R.id.reject_three_circle);
		rejectTwoCircle = (ImageView) findViewById(R.id.reject_two_circle);
		rejectOneCircle = (ImageView) findViewById(R.id.reject_one_circle);
		answerArrow = (ImageView) findViewById(R.id.answer_arrow);
		rejectArrow = (ImageView) findViewById(R.id.reject_arrow);
		answerArrow.setBackgroundResource(R.anim.s5_blue_arrow);
		rejectArrow.setBackgroundResource(R.anim.s5_red_arrow);
		((AnimationDrawable) answerArrow.getBackground()).start();
		((AnimationDrawable) rejectArrow.getBackground()).start();
		
		handleLayout = (LinearLayout) findViewById(R.id.handle_layout);
		receiveBottomLayout = (LinearLayout) findViewById(R.id.receive_bottom_layout);
		endCallButton = (ImageView) findViewById(R.id.endcall);
		
		// Only end call is clickable; answer and reject are handled by onTouch.
		endCallButton.setOnClickListener(this);
	}
	
	@Override
	public void onCallConnected() {

        super.onCallConnected();

        // Connected state: the dialling animation is removed. The call menu and volume buttons
        // appear. The answer area stays laid out but unseen.
        diallingView.setVisibility(View.GONE);
		callMenuButton.setVisibility(View.VISIBLE);
		soundUpButton.setVisibility(View.VISIBLE);
		answerLayout.setVisibility(View.INVISIBLE);
		// The handle row gives up its space while the bottom controls take over.
		handleLayout.setVisibility(View.GONE);
		receiveBottomLayout.setVisibility(View.VISIBLE);
	}
	
	private void bindContactViews() {
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);
		callTimer = (Chronometer) findViewById(R.id.time_view);
		incomingCallText = (TextView) findViewById(R.id.incoming_call);
		photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);
		
		// With no name, the number moves to the name line and the number line is cleared; the
		// contact object is left as it is.
		if (contact.getName().equals("")) {
			nameText.setText(contact.getNumber());
			numberText.setText("");
		} else {
			nameText.setText(contact.getName());
			numberText.setText(contact.getNumber());
		}
		
		// With no number, the number line is hidden but keeps its space. For example, name Ann
		// with an empty number shows Ann and a blank, INVISIBLE number line.
		if(contact.getNumber().equals("")){
            numberText.setVisibility(View.INVISIBLE);
        }

        // A missing photo is replaced by a static unknown-caller picture, and the drawable is not
        // kept after binding.
        Drawable photoDrawable = getPhotoDrawable();
        if (photoDrawable == null) {
            photoView.setImageResource(R.drawable.s5_picture_unknown);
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
		case R.id.answer:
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
	 * Returns true for every event, so touches on answer and reject are consumed here and do not
	 * reach click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
		case R.id.answer:
			switch (event.getAction()) {
			// Pressing hides both arrows, swaps in the pressed answer image and shows all four
			// answer circles; releasing connects the call, which hides the answer area.
			case MotionEvent.ACTION_DOWN:
				answerArrow.setVisibility(View.INVISIBLE);
				rejectArrow.setVisibility(View.INVISIBLE);
				answerButton.setImageResource(R.drawable.s4_ic_jog_call_press);
				answerFourCircle.setVisibility(View.VISIBLE);
				answerThreeCircle.setVisibility(View.VISIBLE);
				answerTwoCircle.setVisibility(View.VISIBLE);
				answerOneCircle.setVisibility(View.VISIBLE);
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
			// Mirror of the answer press for reject, using the pressed end-call image; releasing
			// rejects the call.
			case MotionEvent.ACTION_DOWN:
				answerArrow.setVisibility(View.INVISIBLE);
				rejectArrow.setVisibility(View.INVISIBLE);
				rejectButton.setImageResource(R.drawable.s4_ic_jog_end_call_press);
				rejectFourCircle.setVisibility(View.VISIBLE);
				rejectThreeCircle.setVisibility(View.VISIBLE);
				rejectTwoCircle.setVisibility(View.VISIBLE);
				rejectOneCircle.setVisibility(View.VISIBLE);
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
