/*
 * Carries out the popup menu actions for one voice row. The file info action builds a text of
 * duration, size, modified date and path, separated by blank lines, and shows it in a dialog. The
 * delete action removes the entry from the list, clears the current path if it points at that
 * file, deletes the file and removes its MediaStore audio row. The position was fixed when the
 * menu opened and is resolved to an entry only when an item is chosen.
 */
package com.midedor.fake.call.fragment;

import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.ParentActivity;
import com.midedor.fake.call.R;
import com.midedor.fake.call.VoiceActivity;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.HistoryEntry;

import java.io.File;

class VoiceMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final VoiceItemLongClickListener parent;
    final int position;

    VoiceMenuItemClickListener(VoiceItemLongClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The entry is read at click time from the stored position, so the list must not change
        // while the menu is open.
        final HistoryEntry entry = (HistoryEntry) parent.fragment.voices.get(position);
        switch (item.getItemId()) {
            // The duration is in ms and the size in bytes.
            case R.id.menu_file_info:
                // show file info;
                final StringBuilder b = new StringBuilder();
                // duration
                b.append(AppUtils.getInstance().formatTimestamp(ParentActivity.locale, entry.getDuration()));
                // separator
                b.append("\n").append("\n");
                // file size
                b.append(Formatter.formatFileSize(parent.fragment.getActivity(), entry.getSize()));
                // separator
                b.append("\n").append("\n");
                // last modified date
                b.append(AppUtils.getInstance().formatDateTime(parent.fragment.getActivity(), ParentActivity.locale,
                        entry.getModifiedTime(), AppSettings.getInstance(parent.fragment.getActivity()).getDateFormatIndex()));
                // separator
                b.append("\n").append("\n");
                // location
                b.append(entry.getPath());

                // The title is the entry's title, and the body is the text built above.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(parent.fragment.getActivity());
                dialogBuilder.setTitle(entry.getTitle());

                // The layout is inflated with no parent, and the dialog sets it up as its content.
                View infoView = parent.fragment.getActivity().getLayoutInflater().inflate(R.layout.file_info, null);
                TextView tv = (TextView) infoView.findViewById(R.id.file_info);
                tv.setText(b.toString());
                dialogBuilder.setView(infoView);

                // A null listener on the positive button just closes the dialog.
                dialogBuilder.setPositiveButton(R.string.ok, null);
                dialogBuilder.show();
                break;
            case R.id.menu_delete:
                // delete voice file
                final String path = entry.getPath();
                // The path was saved before the entry is removed, because the removal drops the
                // entry from the list.
                parent.fragment.voices.remove(position);
                // The current path is cleared so that no remaining row is shown as the one
                // playing.
                if (path.equalsIgnoreCase(VoiceActivity.currentPath)) {
                    VoiceActivity.currentPath = "";
                }
                parent.fragment.adapter.notifyDataSetChanged();

                new File(path).delete();
                // The MediaStore audio row whose DATA column equals the deleted path is removed,
                // so the file no longer appears in media queries.
                parent.fragment.getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
                break;
            default:
                break;
        }
        // true is returned even for unknown items, which marks every menu click as handled.
        return true;
    }

}
