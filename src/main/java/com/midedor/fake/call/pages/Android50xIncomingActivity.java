/*
 * Shows the first of two screens for the 5.0-style call: a ringing page with answer and dismiss
 * buttons and the current time. Dismiss rejects the call through the parent. Answer does not
 * connect this activity. It opens Android50xReceiveActivity with the same call id, and that screen
 * reaches this one through the static instance field to finish it when the call ends. On API 22
 * and above, the caller photo or placeholder is cropped to a circle.
 */
package com.midedor.fake.call.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;

public class Android50xIncomingActivity extends ParentPageActivity implements View.OnClickListener {

    /**
     * Set in the constructor and again in onCreate, and cleared in onDestroy or by the receive
     * screen. Null means there is no incoming page left to close.
     */
    public static Android50xIncomingActivity instance = null;
    private TextView answerButton, rejectButton, timeText;
    /**
     * Holds the bitmap on screen so onDestroy can recycle it.
     */
    private Bitmap shownPhoto;

    public Android50xIncomingActivity() {
        instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callId == 0) return;

        setContentView(R.layout.ui_android_50x_incoming);
        Analytics.logPage(this, "ui android 50x");

        instance = this;

        bindContactViews();

        timeText = (TextView) findViewById(R.id.time);
        // The time is formatted once at creation in the page locale and is not refreshed while the
        // page stays open.
        timeText.setText(AppUtils.getInstance().formatTime(this, locale, System.currentTimeMillis()));

        answerButton = (TextView) findViewById(R.id.answer);
        answerButton.setOnClickListener(this);
        answerButton.setText(getString(R.string.answer).toUpperCase(locale));

        rejectButton = (TextView) findViewById(R.id.reject);
        rejectButton.setOnClickListener(this);
        rejectButton.setText(getString(R.string.dismiss).toUpperCase(locale));
    }

    private void bindContactViews() {

        nameText = (TextView) findViewById(R.id.name);
        numberText = (TextView) findViewById(R.id.number);
        callTimer = (Chronometer) findViewById(R.id.time_view);
        incomingCallText = (TextView) findViewById(R.id.incoming_call);
        photoView = (ImageView) findViewById(R.id.head_photo);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.full_screen_layout);

        // With no name, the number takes the name line and the second line shows the incoming-call
        // text.
        if (contact.getName().equals("")) {
            nameText.setText(contact.getNumber());
            numberText.setText(R.string.incoming_call);
        } else {
            nameText.setText(contact.getName());
            if (!contact.getNumber().equals(""))
                numberText.setText(contact.getNumberLabel(this).toUpperCase(locale) + " " + contact.getNumber());
        }

        shownPhoto = getPhotoBitmap();
        if (shownPhoto == null) {
            // LOLLIPOP_MR1 is API 22. From there on, both the placeholder and the photo go through
            // toCircleBitmap; below it, the placeholder comes from resources and the photo is
            // shown as decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                shownPhoto = CallUtils.toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.android_50x_img_no_image));
                photoView.setImageBitmap(shownPhoto);
            } else
                photoView.setImageResource(R.drawable.android_50x_img_no_image);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                shownPhoto = CallUtils.toCircleBitmap(shownPhoto);
                photoView.setImageBitmap(shownPhoto);
            } else
                photoView.setImageBitmap(shownPhoto);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reject:
                rejectCall();
                break;

            case R.id.answer:
                // The receive screen gets the same id so its parent onCreate loads the same
                // contact. This activity keeps running underneath until that screen finishes it.
                Intent intent = new Intent(this, Android50xReceiveActivity.class);
                intent.putExtra("id", callId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Guarded with isRecycled, because below API 22 shownPhoto is the parent's cached
        // photoBitmap, which super.onDestroy recycles too.
        if (shownPhoto != null && !shownPhoto.isRecycled())
            shownPhoto.recycle();
        shownPhoto = null;
        // Cleared before super.onDestroy so the receive screen no longer finds a destroyed page.
        instance = null;
        super.onDestroy();
    }

}
