/*
 * Shows an incoming-call screen in one of two Samsung styles and switches it to an in-call screen.
 * onCreate picks the layout from the device UI type, binds the contact's name, number and photo,
 * and wires the sliding tab and the end-call area. The sliding tab's trigger listener calls back
 * into the activity, and a click on the end-call area hangs up. The photo found while binding is
 * kept in a field so the connected screen can reuse it.
 */
package com.midedor.fake.call.pages;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.baselib.utils.ScreenUtils;
import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.view.SlidingTabView;

public class SamsungS2Activity extends ParentPageActivity implements View.OnClickListener {
	
	private RelativeLayout backgroundLayout;
	private SlidingTabView slidingTabView;
	private Button handleButton;
	private LinearLayout holdLayout;
	private LinearLayout receiveBottomLayout;
	private LinearLayout endCallLayout;
    private Drawable photoDrawable;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With callId 0 the method stops after the parent's setup, so no layout is inflated and no
		// view or listener is bound.
		if (callId == 0) return;
		
		// UI type 11 inflates the S1 layout and 10 the S2 layout; both are then read through the
		// same view ids below.
		switch (DeviceInfo.getInstance(this).getUiType()) {
		case 11:
			setContentView(R.layout.ui_samsung_s1);
			Analytics.logEvent(this, "ui samsung s1");
			break;
		case 10:
			setContentView(R.layout.ui_samsung_s2);
			Analytics.logEvent(this, "ui samsung s2");
			break;
		default:
			break;
		}
		
		// Must follow setContentView, since it looks up views in the inflated layout.
		bindContactViews();
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.backg_layout);
		slidingTabView = (SlidingTabView) findViewById(R.id.silding_view);
		handleButton = (Button) findViewById(R.id.handle);
		holdLayout = (LinearLayout) findViewById(R.id.hold_layout);
		receiveBottomLayout = (LinearLayout) findViewById(R.id.receive_bottom_layout);
		endCallLayout = (LinearLayout) findViewById(R.id.end_call_layout);
		
		endCallLayout.setOnClickListener(this);
		slidingTabView.setOnTriggerListener(new SamsungS2TriggerListener(this));
	}

	private void bindContactViews() {
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);
		callTimer = (Chronometer) findViewById(R.id.time_view);
		incomingCallText = (TextView) findViewById(R.id.incoming_call);
		photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

        // set name and number
		if (!contact.getName().equals("") && !contact.getNumber().equals("")) {
            // Runs only when both name and number are set; with only a number, the number appears
            // once, on the name line.
            numberText.setText(contact.getNumber());
		}

        // With no name, the number is written into the contact's name, so an unnamed caller 555
        // appears as 555 on the name line.
        if(contact.getName().equals("")) {
            contact.setName(contact.getNumber());
        }
        nameText.setText(contact.getName());

        photoDrawable = getPhotoDrawable();

        // Without a photo the head view plays the incoming animation as its background; with one,
        // the photo is drawn instead and no animation starts.
        if (photoDrawable == null) {
            photoView.setBackgroundResource(R.anim.s2_incoming_anim);
            ((AnimationDrawable)photoView.getBackground()).start();
        }
        else {
            photoView.setImageDrawable(photoDrawable);
        }
	}
	
	@Override
	public void onCallConnected() {

        super.onCallConnected();

        // photoDrawable was set in bindContactViews. Without a photo, a static unknown-caller
        // image replaces the incoming animation.
        if(photoDrawable == null) {
            photoView.setImageResource(R.drawable.s2_call_img_unknown);
        }
        else {
            photoView.setImageDrawable(photoDrawable);
        }

		// On screens 320 pixels wide or narrower the hold control is removed.
		if(ScreenUtils.getScreenWidth(this) <= 320){
			holdLayout.setVisibility(View.GONE);
		}

		// Connected state: the sliding tab and handle are removed, the background becomes the
		// connected gradient, and the timer and bottom controls appear.
		incomingCallText.setVisibility(View.VISIBLE);
		slidingTabView.setVisibility(View.GONE);
		backgroundLayout.setBackgroundResource(R.drawable.s2_bg_in_call_gradient_connected);
		handleButton.setVisibility(View.GONE);
		callTimer.setVisibility(View.VISIBLE);
		receiveBottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.end_call_layout:
			hangUp();
			break;
		default:
			break;
		}
	}
	
}
