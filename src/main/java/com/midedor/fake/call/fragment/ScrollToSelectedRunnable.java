package com.midedor.fake.call.fragment;

class ScrollToSelectedRunnable implements Runnable {

    final FragmentUISelect fragment;

    ScrollToSelectedRunnable(FragmentUISelect fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Reads selectedIndex when run, not when created, so a later selection change is
        // respected.
        fragment.listView.smoothScrollToPosition(fragment.selectedIndex);
    }

}
