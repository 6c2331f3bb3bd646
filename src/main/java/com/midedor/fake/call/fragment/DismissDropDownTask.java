/*
 * A Runnable that closes the name field's suggestion drop-down on the message screen.
 */
package com.midedor.fake.call.fragment;

class DismissDropDownTask implements Runnable {

    final FragmentMessage message;

    DismissDropDownTask(FragmentMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        message.nameInput.dismissDropDown();
    }

}
