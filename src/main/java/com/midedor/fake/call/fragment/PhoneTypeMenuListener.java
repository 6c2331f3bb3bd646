/*
 * Maps the phone-type popup items to number type codes on FragmentCall's callSettings and logs the
 * choice. It then refreshes the label next to the number field from callSettings.
 */
package com.midedor.fake.call.fragment;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.midedor.fake.call.R;
import com.midedor.fake.call.util.Analytics;

class PhoneTypeMenuListener implements PopupMenu.OnMenuItemClickListener {
    final FragmentCall call;

    PhoneTypeMenuListener(FragmentCall fragmentCall) {
        call = fragmentCall;
    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_mobile:
                // Mobile, work, home and pager map to codes 0, 1, 2 and 3; getNumberLabel turns
                // the stored code back into text.
                call.callSettings.setNumberType(0);
                Analytics.logEvent(call.getActivity(), "首页", "select phone moble", null);
                break;
            case R.id.menu_work:
                call.callSettings.setNumberType(1);
                Analytics.logEvent(call.getActivity(), "首页", "select phone work", null);
                break;
            case R.id.menu_home:
                call.callSettings.setNumberType(2);
                Analytics.logEvent(call.getActivity(), "首页", "select phone home", null);
                break;
            case R.id.menu_pager:
                call.callSettings.setNumberType(3);
                Analytics.logEvent(call.getActivity(), "首页", "select phone page", null);
                break;
            default:
                break;
        }
        // Runs for every id, unknown ones included, so the label always matches callSettings even
        // when nothing changed.
        call.phoneTypeText.setText(call.callSettings.getNumberLabel(call.getActivity()));
        return true;
    }
}
