package com.midedor.fake.call.fragment;

class ScrollToSelectedRunnable2 implements Runnable {
    final FragmentVoice voice;

    ScrollToSelectedRunnable2(FragmentVoice fragmentVoice) {
        voice = fragmentVoice;
    }

    /**
     * selectedPosition is read when the runnable runs, not when it is posted.
     */
    public void run() {
        voice.listView.smoothScrollToPosition(voice.selectedPosition);
    }
}
