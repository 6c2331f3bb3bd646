/*
 * Discards a recording in progress when the recording dialog is cancelled. It stops the
 * chronometer and FragmentVoice's recorder, releases the recorder and deletes the partial file.
 */
package com.midedor.fake.call.fragment;

import android.content.DialogInterface;
import android.widget.Chronometer;

import com.midedor.fake.call.util.Analytics;

class RecordCancelListener implements DialogInterface.OnClickListener {
    final FragmentVoice voice;
    final Chronometer chronometer;

    RecordCancelListener(FragmentVoice fragmentVoice, Chronometer chronometer) {
        voice = fragmentVoice;
        this.chronometer = chronometer;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed before the recorder is touched, so it closes even if stopping
        // throws.
        dialogInterface.dismiss();
        try {
            // A null recorder means startRecording never built one, so there is nothing to stop.
            if (voice.recorder != null) {
                chronometer.stop();
                voice.recorder.stop();
                voice.recorder.release();
                if (voice.recordFile != null && voice.recordFile.exists()) {
                    voice.recordFile.delete();
                }
                voice.recordFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop() throws if no audio was captured yet; the recorder and the partial file go all
            // the same.
            voice.recorder.release();
            voice.recordFile.delete();
            Analytics.logError(voice.getActivity(), "FragmentVoice/recordDialog/cancel/exception", e, false);
        }
        dialogInterface.dismiss();
    }
}
