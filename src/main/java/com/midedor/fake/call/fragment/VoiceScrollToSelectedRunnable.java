/*
 * Scrolls a FragmentVoice's list smoothly to that fragment's selected position, holding only the
 * fragment and reading both the list and the position from it when run.
 */
package com.midedor.fake.call.fragment;

class VoiceScrollToSelectedRunnable implements Runnable {
    final FragmentVoice voice;

    VoiceScrollToSelectedRunnable(FragmentVoice fragmentVoice) {
        voice = fragmentVoice;
    }

    /**
     * selectedPosition is read when the runnable runs, not when it is posted.
     */
    public void run() {
        voice.listView.smoothScrollToPosition(voice.selectedPosition);
    }
}
