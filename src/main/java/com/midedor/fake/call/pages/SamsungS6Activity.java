/*
 * Shows a Samsung S6-style incoming-call screen with answer and reject buttons and turns it into
 * an in-call screen with an end-call button. onCreate inflates the layout, binds contact details
 * and uppercases two labels with the activity's locale. All three buttons route through onClick to
 * answer, reject or hang up. A circular copy of the contact photo is kept in a field so onDestroy
 * can recycle it.
 */
package com.midedor.fake.call.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.baselib.utils.ScreenUtils;
import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;

public class SamsungS6Activity extends ParentPageActivity implements View.OnClickListener {

	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout receiveLayout;
	private ImageView receiveButton;
	private ImageView rejectButton;
	private TextView handleText;
	private TextView holdText;
	private LinearLayout endCallLayout;
	private LinearLayout endCallParams;
	private ImageView endCallButton;
	private Bitmap shownPhoto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// With callId 0 nothing beyond the parent's setup runs.
		if (callId == 0) return;
		setContentView(R.layout.ui_samsung_s6);
		
		Analytics.logEvent(this, "ui samsung s6");
		bindContactViews();
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		receiveLayout = (RelativeLayout) findViewById(R.id.receive_layout);
		receiveLayout.setVisibility(View.VISIBLE);
		receiveButton = (ImageView) findViewById(R.id.receive);
		receiveButton.setOnClickListener(this);
		rejectButton = (ImageView) findViewById(R.id.reject);
		rejectButton.setOnClickListener(this);
		handleText = (TextView) findViewById(R.id.handle);
		// Label strings are uppercased with the activity's locale field.
		handleText.setText(getString(R.string.reject_call_with_message).toUpperCase(locale));
		holdText = (TextView) findViewById(R.id.hold);
		holdText.setText(getString(R.string.hold).toUpperCase(locale));
		endCallLayout = (LinearLayout) findViewById(R.id.endcall_layout);
		endCallParams = (LinearLayout) findViewById(R.id.endcall_parms);
		endCallButton = (ImageView) findViewById(R.id.end_call);
		endCallButton.setOnClickListener(this);
		
	}
	
	private void bindContactViews() {
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);
		callTimer = (Chronometer) findViewById(R.id.time_view);
		incomingCallText = (TextView) findViewById(R.id.incoming_call);
		photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

		// An empty name is replaced on the contact by its number, so the name line then shows the
		// number.
		if (contact.getName().equals("")) {
			contact.setName(contact.getNumber());
		}
        nameText.setText(contact.getName());

		// The number line gets the number's label, a space and the number, so label Mobile and
		// number 555 give Mobile 555. With no number, the line keeps the layout's text.
		if (!contact.getNumber().equals("")) {
			numberText.setText(contact.getNumberLabel(this) + " " + contact.getNumber());
		}

		shownPhoto = getPhotoBitmap();

        // No photo hides the head view entirely. Otherwise the bitmap is cropped to a circle, and
        // the cropped copy replaces the field's value so that copy is the one later recycled.
        if(shownPhoto == null) {
			photoView.setVisibility(View.GONE);
		}
		else{
			photoView.setVisibility(View.VISIBLE);
			shownPhoto = CallUtils.toCircleBitmap(shownPhoto);
			photoView.setImageBitmap(shownPhoto);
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
		case R.id.end_call:
			hangUp();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onCallConnected() {
		
		super.onCallConnected();
		holdText.setVisibility(View.VISIBLE);
		// The top and bottom sections get zero height and weights 404 and 826, so they share the
		// parent's height at about 33% to 67%. These params require a LinearLayout parent.
		topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 404));
		bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 826));
		receiveLayout.setVisibility(View.GONE);
		endCallLayout.setVisibility(View.VISIBLE);
		if (ScreenUtils.getScreenHeight(this) / ScreenUtils.getScreenWidth(this) <= 1.5f){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) endCallParams.getLayoutParams();
			// 8 dp converted to pixels; for example, density 2.0 gives a 16 px top margin.
			layoutParams.topMargin = (int) (8.0f * ScreenUtils.getDensity(this));
			endCallParams.setLayoutParams(layoutParams);
		}
		
	}
	
	@Override
	public void onDestroy() {

		// Recycles the kept photo bitmap only if it is not already recycled, then drops the
		// reference before the parent's teardown.
		if (shownPhoto != null && !shownPhoto.isRecycled()) {
			shownPhoto.recycle();
		}
		shownPhoto = null;
		
		super.onDestroy();
	}
}
