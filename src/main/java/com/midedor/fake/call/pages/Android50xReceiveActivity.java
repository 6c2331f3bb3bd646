/*
 * Shows the in-call page of the 5.0-style call, opened by the incoming page's answer button. It
 * starts connected: onCreate binds the views and calls onCallConnected straight away, so the
 * timer, the voice and the ongoing notification start with it. Ending the call, by the end-call
 * image or by the back key, first finishes the incoming page still held in
 * Android50xIncomingActivity.instance, then hangs up this one.
 */
package com.midedor.fake.call.pages;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.fake.call.R;

public class Android50xReceiveActivity extends ParentPageActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent has already finished the activity for id 0, so no layout or views are set up.
        if (callId == 0) return;

        setContentView(R.layout.ui_android_50x_receive);

        bindContactViews();

        ((ImageView) findViewById(R.id.endcall)).setOnClickListener(this);

        // Must follow bindContactViews so that incomingCallText and callTimer are bound. It also
        // stops the ringtone, vibration and ring timeout that super.onCreate has just started.
        onCallConnected();
    }

    private void bindContactViews() {

        nameText = (TextView) findViewById(R.id.name);
        numberText = (TextView) findViewById(R.id.number);
        callTimer = (Chronometer) findViewById(R.id.time_view);
        incomingCallText = (TextView) findViewById(R.id.incoming_call);
        photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

        // Without a name, the number fills the name line and the second line is removed from
        // layout.
        if (contact.getName().equals("")) {
            nameText.setText(contact.getNumber());
            numberText.setVisibility(View.GONE);
        } else {
            nameText.setText(contact.getName());
            if (!contact.getNumber().equals(""))
                numberText.setText(contact.getNumberLabel(this).toUpperCase(locale) + " " + contact.getNumber());
        }

        // A new drawable is loaded here rather than reusing the incoming page's circle bitmap, so
        // this screen shows the photo uncropped.
        Drawable drawable = getPhotoDrawable();
        if (drawable == null)
            photoView.setImageResource(R.drawable.android_50x_img_no_image);
        else
            photoView.setImageDrawable(drawable);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endcall:
                // The incoming page is finished and its reference cleared before hanging up, so no
                // screen of this call is left behind.
                if (Android50xIncomingActivity.instance != null) {
                    Android50xIncomingActivity.instance.finish();
                    Android50xIncomingActivity.instance = null;
                }
                hangUp();
                break;
        }
    }


    /**
     * Unlike the parent, which ignores back while ringing, back always ends the call here;
     * connected is already true from onCreate. Returning true stops the default back handling from
     * running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // hang up when press back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Android50xIncomingActivity.instance != null) {
                Android50xIncomingActivity.instance.finish();
                Android50xIncomingActivity.instance = null;
            }
            hangUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
