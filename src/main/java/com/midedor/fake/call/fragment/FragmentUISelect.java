/*
 * Lists the available call-screen styles and preselects the one whose type id equals DeviceInfo's
 * current UI type. setItems must supply the list before the view is created, because onCreateView
 * iterates it. When the match is not the first row, a scroll is posted to run later on the list's
 * queue. Clicks go to UiSelectItemClickListener.
 */
package com.midedor.fake.call.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.adapter.SelectAdapter;
import com.midedor.fake.call.model.PhoneLabel;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.DeviceInfo;

import java.util.ArrayList;

public class FragmentUISelect extends Fragment {
    /**
     * Expected to hold PhoneLabel objects, since each one is cast while the current style is
     * searched for.
     */
    ArrayList items;
    ListView listView;
    int selectedIndex;

    public static FragmentUISelect newInstance(int page) {
        FragmentUISelect fragment = new FragmentUISelect();
        Bundle args = new Bundle();
        args.putInt("index", page);
        fragment.setArguments(args);
        return fragment;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_ui_select, null);
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
            return rootView;
        }
        listView = rootView.findViewById(R.id.listview);
        SelectAdapter adapter = new SelectAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        // Stays 0 when no item matches or the list is empty.
        selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (((PhoneLabel) items.get(i)).getTypeId() == DeviceInfo.getInstance(getActivity()).getUiType()) {
                selectedIndex = i;
                break;
            }
        }
        // Row 0 needs no scroll, so the runnable is posted only for a later match and runs after
        // the list's pending work.
        if (selectedIndex != 0) {
            listView.post(new ScrollToSelectedRunnable(FragmentUISelect.this));
        }
        listView.setOnItemClickListener(new UiSelectItemClickListener(FragmentUISelect.this));
        return rootView;
    }
}
