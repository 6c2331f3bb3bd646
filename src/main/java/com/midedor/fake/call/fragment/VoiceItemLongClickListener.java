/*
 * Opens an action menu for a voice row on a long press. The menu is anchored at the row's name
 * view, and its handler gets this listener and the row position.
 */
package com.midedor.fake.call.fragment;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

import com.midedor.fake.call.R;

class VoiceItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FragmentVoice fragment;

    VoiceItemLongClickListener(FragmentVoice fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
        PopupMenu popup = new PopupMenu(fragment.getActivity(), arg1.findViewById(R.id.name));
        popup.getMenuInflater()
                .inflate(R.menu.menu_voice_action, popup.getMenu());
        // The menu handler reaches the fragment's list and adapter through this listener's
        // fragment field.
        popup.setOnMenuItemClickListener(new VoiceMenuItemClickListener(this, position));
        popup.show();
        // Returning true consumes the long press, so the row's tap handler does not also run.
        return true;
    }

}
