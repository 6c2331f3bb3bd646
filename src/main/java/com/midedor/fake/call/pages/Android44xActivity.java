/*
 * Shows an animated incoming-call screen on top of ParentPageActivity, using one of two layouts
 * chosen by the device UI type. The receive animation runs while the activity is resumed and the
 * call is still ringing. It is stopped on pause, on connect, on hang-up and on rejection. Its
 * bitmaps are recycled on hang-up, rejection and destruction, before the parent records the call
 * and finishes. The end-call area hangs up.
 */
package com.midedor.fake.call.pages;

import android.graphics.Color;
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
import com.midedor.fake.call.util.DeviceInfo;
import com.midedor.fake.call.view.Android44xAnim;

public class Android44xActivity extends ParentPageActivity implements View.OnClickListener {

    private LinearLayout endCallLayout;
    private Android44xAnim receiveAnim;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callId == 0) return;

        // UI type 2 picks the 4.4 layout and type 3 the 4.1–4.3 layout. Both layouts must provide
        // the same view ids, since everything below looks them up the same way.
        switch (DeviceInfo.getInstance(this).getUiType()) {
            case 2:
                setContentView(R.layout.ui_android_44x);
                Analytics.logPage(this, "ui android 44x");
                break;
            case 3:
                setContentView(R.layout.ui_android_41x_43x);
                Analytics.logPage(this, "ui android 41x-43x");
                break;
        }

        bindContactViews();

        receiveAnim = (Android44xAnim) findViewById(R.id.receive_anim);
        endCallLayout = (LinearLayout) findViewById(R.id.end_call_layout);
        endCallLayout.setOnClickListener(this);
    }

    private void bindContactViews() {

        nameText = (TextView) findViewById(R.id.name);
        numberText = (TextView) findViewById(R.id.number);
        callTimer = (Chronometer) findViewById(R.id.time_view);
        incomingCallText = (TextView) findViewById(R.id.incoming_call);
        // The status text is upper-cased with the page locale that the parent set in onCreate.
        incomingCallText.setText(getString(R.string.incoming_call).toUpperCase(locale));
        photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

        if (contact.getName().equals(""))
            contact.setName(contact.getNumber());
        nameText.setText(contact.getName());

        // Number first, then its upper-cased label. With no number the line keeps its layout text,
        // and the name line then shows an empty name.
        if (!contact.getNumber().equals(""))
            numberText.setText(contact.getNumber() + " " + contact.getNumberLabel(this).toUpperCase(locale));

        Drawable drawable = getPhotoDrawable();
        if (drawable == null)
            photoView.setImageResource(R.drawable.android_44x_picture_unknown);
        else
            photoView.setImageDrawable(drawable);
    }


    public void onResume() {
        // The animation restarts only while still ringing, so coming back during a connected call
        // leaves it stopped.
        super.onResume();

        // start animation
        if (!connected)
            receiveAnim.startAnimation();
    }

    public void onPause() {
        super.onPause();

        // stop animation
        receiveAnim.stopAnimation();
    }

    @Override
    public void onCallConnected() {
        super.onCallConnected();

        incomingCallText.setVisibility(View.INVISIBLE);
        callTimer.setVisibility(View.VISIBLE);

        // Hidden as well as stopped, so only the timer and call details remain once connected.
        receiveAnim.setVisibility(View.INVISIBLE);
        receiveAnim.stopAnimation();
    }

    @Override
    public void hangUp() {
        // The status line is reused to show the call-ended text in white while the activity
        // finishes.
        incomingCallText.setVisibility(View.VISIBLE);
        incomingCallText.setText(getString(R.string.call_ended).toUpperCase(locale));
        incomingCallText.setTextColor(Color.WHITE);

        // stop animation
        receiveAnim.stopAnimation();
        // Recycled only after the animation has stopped. super.hangUp then logs the call with the
        // counted seconds and finishes.
        receiveAnim.recycleBitmaps();

        super.hangUp();
    }

    @Override
    public void rejectCall() {
        // stop animation
        receiveAnim.stopAnimation();
        // Same order as hangUp, but the parent logs a rejected call instead.
        receiveAnim.recycleBitmaps();

        super.rejectCall();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_call_layout:
                hangUp();
                break;

        }
    }

    @Override
    public void onDestroy() {
        // With callId 0, onCreate returned before receiveAnim was looked up, so the guard avoids
        // touching an unset field.
        if (callId != 0) receiveAnim.recycleBitmaps();
        super.onDestroy();
    }

}
