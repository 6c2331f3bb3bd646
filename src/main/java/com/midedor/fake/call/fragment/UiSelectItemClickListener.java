/*
 * Handles a choice in the call screen style list. It saves the chosen UI type to the device
 * settings when it differs from the current one, then closes the activity so the caller can see
 * whether anything changed.
 */
package com.midedor.fake.call.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.midedor.fake.call.model.PhoneLabel;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.DeviceInfo;

class UiSelectItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentUISelect fragment;

    UiSelectItemClickListener(FragmentUISelect fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        // The position indexes fragment.items directly, so the adapter must list items in the same
        // order.
        PhoneLabel option = (PhoneLabel) fragment.items.get(position);
        // Only a changed UI type is saved, logged and reported as RESULT_OK. Choosing the
        // current type finishes with no result set.
        if (option.getTypeId() != DeviceInfo.getInstance(fragment.getActivity()).getUiType()) {
            DeviceInfo.getInstance(fragment.getActivity()).setUiType(option.getTypeId());
            DeviceInfo.getInstance(fragment.getActivity()).save(fragment.getActivity());
            // The option's label is logged as the analytics event name.
            Analytics.logEvent(fragment.getActivity(), option.getLabel());

            fragment.getActivity().setResult(Activity.RESULT_OK);
        }
        // finish runs in both branches, so any tap closes the screen.
        fragment.getActivity().finish();
    }

}
