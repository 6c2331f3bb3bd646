/*
 * Toggles preview playback of a voice file when its row is tapped. The shared current path records
 * which file is playing, and the adapter is refreshed so the rows can redraw that state.
 */
package com.midedor.fake.call.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.midedor.fake.call.VoiceActivity;
import com.midedor.fake.call.model.HistoryEntry;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.RingtonePlayer;

class VoiceItemClickListener implements AdapterView.OnItemClickListener {

    final FragmentVoice fragment;

    VoiceItemClickListener(FragmentVoice fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        HistoryEntry option = (HistoryEntry) fragment.voices.get(position);
        // The paths are compared ignoring case. A tap on the file that is already current stops
        // playback and clears the path.
        if (VoiceActivity.currentPath.equalsIgnoreCase(option.getPath())) {
            VoiceActivity.currentPath = "";
            RingtonePlayer.getInstance().stop();
        } else {
            // The path is set before play is called, so if playback throws, the row still counts
            // as current.
            VoiceActivity.currentPath = option.getPath();
            try {
                RingtonePlayer.getInstance().play(VoiceActivity.currentPath, false);
            } catch (Exception e) {
                Analytics.logError(fragment.getActivity(), "FragmentVoice/initListener/play voice", e, false);
                e.printStackTrace();
            }
        }
        // Both branches change the current path, so every row is redrawn.
        fragment.adapter.notifyDataSetChanged();
    }

}
