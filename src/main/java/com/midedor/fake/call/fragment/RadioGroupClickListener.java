/*
 * Makes the message screen's type buttons act as one radio group by hand: a click on any button
 * leaves only that button checked.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.RadioButton;

class RadioGroupClickListener implements View.OnClickListener {

    final FragmentMessage message;

    RadioGroupClickListener(FragmentMessage message) {
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // uncheck every button
        for (int i = 0; i < message.typeButtons.length; i++) {
            // Every button, including the clicked one, is cleared first. The clicked view is then
            // checked, and it must be a RadioButton or the cast fails.
            message.typeButtons[i].setChecked(false);
        }
        // select this one
        ((RadioButton) view).setChecked(true);
    }

}
