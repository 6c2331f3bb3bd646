/*
 * Takes the name typed in the record dialog and starts recording under it through
 * FragmentVoice.startRecording.
 */
package com.midedor.fake.call.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;

import com.midedor.baselib.utils.AppUtils;

class VoiceNameConfirmListener implements DialogInterface.OnClickListener {
    final FragmentVoice voice;
    final AppCompatEditText text;

    VoiceNameConfirmListener(FragmentVoice fragmentVoice, AppCompatEditText appCompatEditText) {
        voice = fragmentVoice;
        text = appCompatEditText;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        String voiceName = text.getText().toString().trim();
        // An empty or whitespace-only name is replaced by the AppUtils time string, so the file
        // never gets an empty base name.
        if (voiceName.equals("")) {
            voiceName = AppUtils.getInstance().getTimeString();
        }
        voice.startRecording(voiceName);
    }
}
