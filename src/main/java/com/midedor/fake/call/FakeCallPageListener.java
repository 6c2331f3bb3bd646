/*
 * Turns a newly selected page of FakeCallActivity's pager into a delayed refresh message for
 * FakeCallHandler. Page 0 sends 2, page 1 sends 1 and page 2 sends 3, each after 500 ms.
 */
package com.midedor.fake.call;

import android.support.v4.view.ViewPager;

class FakeCallPageListener implements ViewPager.OnPageChangeListener {
    final FakeCallActivity activity;

    FakeCallPageListener(FakeCallActivity fakeCallActivity) {
        this.activity = fakeCallActivity;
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
                activity.handler.sendEmptyMessageDelayed(2, 500L);
                return;
            case 2:
                activity.handler.sendEmptyMessageDelayed(3, 500L);
                return;
            // Page 1 falls out of the switch to the send below, and any other position does
            // nothing.
            case 1:
        }
        activity.handler.sendEmptyMessageDelayed(1, 500L);
    }
}
