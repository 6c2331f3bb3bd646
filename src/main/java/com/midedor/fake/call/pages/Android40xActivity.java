/*
 * Shows an animated incoming-call screen from ui_android_40x on top of ParentPageActivity. The
 * receive animation runs while the activity is resumed and the call is still ringing. It is
 * stopped on pause, on connect, on hang-up and on rejection. Its bitmaps are recycled on hang-up,
 * rejection and destruction, so each override stops the animation before the parent records the
 * call and finishes the activity. The end-call area hangs up.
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
import com.midedor.fake.call.view.Android40xAnim;

public class Android40xActivity extends ParentPageActivity implements View.OnClickListener {

    private LinearLayout endCallLayout;
    private Android40xAnim receiveAnim;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callId == 0) return;
        setContentView(R.layout.ui_android_40x);
        Analytics.logPage(this, "ui android 40x");

        bindContactViews();

        receiveAnim = (Android40xAnim) findViewById(R.id.receive_anim);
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

        // Here the number comes first and its label after it: for example, 555 0100 with a Mobile
        // label reads 555 0100 MOBILE.
        if (!contact.getNumber().equals(""))
            numberText.setText(contact.getNumber() + " " + contact.getNumberLabel(this).toUpperCase(locale));

        Drawable drawable = getPhotoDrawable();
        if (drawable == null)
            photoView.setImageResource(R.drawable.android_44x_picture_unknown);
        else
            photoView.setImageDrawable(drawable);
    }


    public void onResume() {
        // The animation restarts only while still ringing, so returning to the screen during a
        // connected call leaves it stopped.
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

        // Hidden as well as stopped, so the connected screen shows the timer in its place.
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
        // Bitmaps are recycled only after the animation has stopped. super.hangUp then logs the
        // call and finishes.
        receiveAnim.recycleBitmaps();

        super.hangUp();
    }

    @Override
    public void rejectCall() {
        // stop animation
        receiveAnim.stopAnimation();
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
        // Guarded by callId because, with id 0, onCreate returned before receiveAnim was looked
        // up.
        if (callId != 0) receiveAnim.recycleBitmaps();
        super.onDestroy();
    }

}
