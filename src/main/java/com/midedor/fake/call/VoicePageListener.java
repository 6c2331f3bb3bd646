/*
 * Refreshes the fragment of the newly selected VoiceActivity tab: position 0 is the recordings and
 * position 1 the system sounds.
 */
package com.midedor.fake.call;

import android.support.v4.view.ViewPager;

class VoicePageListener implements ViewPager.OnPageChangeListener {
    final VoiceActivity activity;

    VoicePageListener(VoiceActivity voiceActivity) {
        this.activity = voiceActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            default:
                return;
            case 0:
                this.activity.recordFragment.notifyDataChanged();
                return;
            // Position 1 falls out of the switch to the line below, and other positions return in
            // default.
            case 1:
        }
        this.activity.systemFragment.notifyDataChanged();
    }
}
