/*
 * Closes the autocomplete dropdown on FragmentCall's name field when run.
 */
package com.midedor.fake.call.fragment;

class DismissDropDownRunnable implements Runnable {
    final FragmentCall call;

    DismissDropDownRunnable(FragmentCall fragmentCall) {
        call = fragmentCall;
    }

    public void run() {
        call.nameInput.dismissDropDown();
    }
}
