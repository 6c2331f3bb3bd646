/*
 * Loads both sound lists off the main thread, recordings before system sounds.
 */
package com.midedor.fake.call;

class VoiceLoadThread extends Thread {
    final VoiceActivity activity;

    VoiceLoadThread(VoiceActivity voiceActivity) {
        this.activity = voiceActivity;
    }

    @Override
    public void run() {
        try {
            activity.loadRecordVoices();
            activity.loadSystemVoices();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // finally posts the completion even after an exception, so the loading dialog always
            // closes and the pager is built.
            activity.runOnUiThread(new VoiceLoadDoneRunnable(this));
        }
    }
}
