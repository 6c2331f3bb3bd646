/*
 * Shows an incoming-call screen from the ui_android_23x layout on top of ParentPageActivity, which
 * owns the ringing, notifications and call state. After the parent's onCreate has loaded the
 * contact, onCreate binds the shared contact views. It then wires a sliding control, handing this
 * activity to its trigger and touch listeners, and an end-call area that hangs up. When the call
 * connects, onCallConnected swaps the slider for the hold, timer and bottom controls on a
 * connected background.
 */
package com.midedor.fake.call.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.view.SlidingTabView;

public class Android23xActivity extends ParentPageActivity implements View.OnClickListener {

    TextView answerText, declineText;
    private LinearLayout receiveBottomLayout, holdLayout, endCallLayout;
    private RelativeLayout backgroundLayout;
    SlidingTabView slider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent has already finished the activity when the id extra is 0, so no layout is set
        // and every view lookup below is skipped.
        if (callId == 0) return;

        setContentView(R.layout.ui_android_23x);
        Analytics.logPage(this, "ui android 23x");

        bindContactViews();

        backgroundLayout = (RelativeLayout) findViewById(R.id.backg_layout);

        answerText = (TextView) findViewById(R.id.answer_text);
        declineText = (TextView) findViewById(R.id.decline_text);
        slider = (SlidingTabView) findViewById(R.id.silding_view);

        holdLayout = (LinearLayout) findViewById(R.id.hold_layout);
        receiveBottomLayout = (LinearLayout) findViewById(R.id.receive_bottom_layout);
        endCallLayout = (LinearLayout) findViewById(R.id.end_call_layout);

        endCallLayout.setOnClickListener(this);

        slider.setLeftHintText(R.string.answer);
        slider.setRightHintText(R.string.decline);
        slider.setOnTriggerListener(new Android23xTriggerListener(this));
        slider.setOnTouchListener(new Android23xTouchListener(this));

    }

    /**
     * Fills the view fields declared in ParentPageActivity. They must be bound here, before the
     * parent's onCallConnected or its proximity handling touches them.
     */
    private void bindContactViews() {

        nameText = (TextView) findViewById(R.id.name);
        numberText = (TextView) findViewById(R.id.number);
        callTimer = (Chronometer) findViewById(R.id.time_view);
        incomingCallText = (TextView) findViewById(R.id.incoming_call);
        photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

        // The label-and-number line is written only when both name and number exist. With no name,
        // the number becomes the name in the next step and this line keeps its layout text.
        if (!contact.getName().equals("") && !contact.getNumber().equals(""))
            numberText.setText(contact.getNumberLabel(this).toUpperCase(locale) + " " + contact.getNumber());

        if (contact.getName().equals(""))
            contact.setName(contact.getNumber());

        nameText.setText(contact.getName());

        Drawable drawable = getPhotoDrawable();
        if (drawable == null) {
            photoView.setImageResource(R.drawable.android_23x_picture_unknown);
        } else
            photoView.setImageDrawable(drawable);

    }

    @Override
    public void onCallConnected() {
        super.onCallConnected();

        // Gone removes the slider from layout and touch, so answer or decline can no longer be
        // triggered once connected.
        slider.setVisibility(View.GONE);

        backgroundLayout.setBackgroundResource(R.drawable.android_23x_bg_in_call_gradient_connected);
        incomingCallText.setVisibility(View.INVISIBLE);
        holdLayout.setVisibility(View.VISIBLE);
        callTimer.setVisibility(View.VISIBLE);
        receiveBottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the end-call area is registered with this listener, so it is the only id
            // handled.
            case R.id.end_call_layout:
                hangUp();
                break;
        }
    }
}
