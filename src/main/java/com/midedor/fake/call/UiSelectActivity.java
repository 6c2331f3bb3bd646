/*
 * Hosts FragmentUISelect, handing it the phone labels from DeviceInfo before it is added, and
 * closes when the toolbar's back arrow is pressed.
 */
package com.midedor.fake.call;

import android.os.Bundle;
import android.view.MenuItem;

import com.midedor.fake.call.fragment.FragmentUISelect;
import com.midedor.fake.call.util.DeviceInfo;

/**
 * Lists the twelve incoming-call styles. FragmentCall starts it for result 4, and the fragment's
 * UiSelectItemClickListener sets the result and finishes.
 */
public class UiSelectActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_select);
        setupToolbar(R.string.ui_select_title).setNavigationIcon(R.drawable.ic_action_back_light);

        FragmentUISelect fragment = FragmentUISelect.newInstance(0);
        // setItems is called on the new instance before the transaction, so the fragment has its
        // labels from its first lifecycle step.
        fragment.setItems(DeviceInfo.getInstance(this).getPhoneLabels(this));
        // replace drops a fragment the system restored without its items, and commitNow does it
        // before that fragment would build its view.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ui_select_container, fragment).commitNow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
