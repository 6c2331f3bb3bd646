/*
 * When a name suggestion is chosen on the message screen, loads the contact matching the text now
 * in the name field.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.AdapterView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {

    final FragmentMessage message;

    SuggestionClickListener(FragmentMessage message) {
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is ignored. The contact is looked up by the field's trimmed text,
        // so extra spaces around the name do not break the match.
        message.loadContactByName(message.nameInput.getText().toString().trim());
    }

}
