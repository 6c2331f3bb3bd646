/*
 * Handles the contact popup menu of FragmentCall. One item opens the system contact picker with
 * request code 0. The other turns the call form into an unknown caller: it fills and locks the
 * name and number fields and clears the stored photo settings. It writes straight into the
 * fragment's fields and callSettings, so those must exist before the menu is shown.
 */
package com.midedor.fake.call.fragment;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;

class ContactMenuListener implements PopupMenu.OnMenuItemClickListener {
    final FragmentCall call;

    ContactMenuListener(FragmentCall fragmentCall) {
        call = fragmentCall;
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_contact:
                try {
                    // The picked contact comes back to the fragment with request code 0. If no app
                    // can handle the pick, the exception is logged here instead of ending the app.
                    call.startActivityForResult(
                            new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
                    Analytics.logEvent(call.getActivity(), "首页", "select contact", null);
                } catch (Exception e) {
                    Analytics.logError(call.getActivity(), "Call/selectContact/exception", e, false);
                    e.printStackTrace();
                }
                break;
            case R.id.menu_unknown_number:
                call.nameInput.setText(R.string.unknown_number);
                call.phoneInput.setText("");
                call.phoneInput.setEnabled(false);
                call.nameInput.setEnabled(false);
                // Resets the name type and both photo references left from any earlier pick, in
                // step with the default photo set below.
                call.callSettings.setNameType(-1);
                call.callSettings.setHeadUri("");
                call.callSettings.setHeadPath("");
                call.headPhoto.setImageBitmap(call.defaultPhoto);
                Analytics.logEvent(call.getActivity(), "首页", "select unknown number", null);
                break;
            default:
                break;
        }
        // Returns true for every id, unknown ones included, so the click always counts as handled.
        return true;
    }
}
