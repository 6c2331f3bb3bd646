/*
 * Counts chronometer ticks into FragmentVoice.recordSeconds, which the save listener turns into
 * the recording's duration.
 */
package com.midedor.fake.call.fragment;

import android.widget.Chronometer;

class RecordTickListener implements Chronometer.OnChronometerTickListener {
    final FragmentVoice voice;

    RecordTickListener(FragmentVoice fragmentVoice) {
        voice = fragmentVoice;
    }

    public void onChronometerTick(Chronometer chronometer) {
        voice.recordSeconds++;
    }
}
