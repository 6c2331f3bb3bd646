/*
 * When a suggestion in the name field's dropdown is chosen, looks up the contact by the trimmed
 * name text, not by the clicked position or id.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.AdapterView;

class ContactSearchClickListener implements AdapterView.OnItemClickListener {
    final FragmentCall call;

    ContactSearchClickListener(FragmentCall fragmentCall) {
        call = fragmentCall;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        call.loadContactByName(call.nameInput.getText().toString().trim());
    }
}
