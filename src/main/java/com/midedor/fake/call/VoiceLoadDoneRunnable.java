/*
 * Runs on the UI thread once VoiceLoadThread ends: it closes the loading dialog, then builds the
 * pager from the loaded lists.
 */
package com.midedor.fake.call;

import com.midedor.baselib.utils.LoadingDialog;

class VoiceLoadDoneRunnable implements Runnable {
    final VoiceLoadThread thread;

    VoiceLoadDoneRunnable(VoiceLoadThread loadThread) {
        this.thread = loadThread;
    }

    @Override
    public void run() {
        LoadingDialog.dismiss(this.thread.activity);
        this.thread.activity.setupPager();
    }
}
