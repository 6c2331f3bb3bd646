/*
 * Draws voice list rows from HistoryEntry items, each with a title and a radio mark. The mark
 * reads the static VoiceActivity.currentPath on every draw, so changing that path and notifying
 * the adapter moves the mark.
 */
package com.midedor.fake.call.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midedor.fake.call.R;
import com.midedor.fake.call.VoiceActivity;
import com.midedor.fake.call.model.HistoryEntry;

import java.util.ArrayList;

/**
 * Rows of the voice lists: the file's title, marked when its path is VoiceActivity.currentPath,
 * ignoring case.
 */
public class VoiceAdapter extends ItemAdapter {
    public VoiceAdapter(Context context, ArrayList voices) {
        super(context, voices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice, parent, false);
        }
        HistoryEntry entry = (HistoryEntry) items.get(position);
        // VoiceItemLongClickListener anchors its menu on this view.
        TextView nameText = (TextView) convertView.findViewById(R.id.name);
        RadioButton mark = (RadioButton) convertView.findViewById(R.id.item_mark);
        nameText.setText(entry.getTitle());
        // equalsIgnoreCase gives false for a null currentPath, so no row is marked then, but the
        // entry's own path must not be null. For example, "Voice.MP3" matches "voice.mp3".
        mark.setChecked(entry.getPath().equalsIgnoreCase(VoiceActivity.currentPath));
        return convertView;
    }
}
