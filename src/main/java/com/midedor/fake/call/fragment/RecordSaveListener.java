/*
 * Finishes a recording when Save is pressed. It stops and releases FragmentVoice's recorder, turns
 * the written file into a HistoryEntry in the shared list, makes it the current selection and
 * registers it with the media store. The list is sorted by NameComparator before scrollToSelected
 * searches it, so the selection lands on the entry's sorted position.
 */
package com.midedor.fake.call.fragment;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Chronometer;

import com.midedor.fake.call.VoiceActivity;
import com.midedor.fake.call.model.HistoryEntry;
import com.midedor.fake.call.model.NameComparator;
import com.midedor.fake.call.util.Analytics;

import java.util.Collections;

class RecordSaveListener implements DialogInterface.OnClickListener {
    final FragmentVoice voice;
    final Chronometer chronometer;

    RecordSaveListener(FragmentVoice fragmentVoice, Chronometer chronometer) {
        voice = fragmentVoice;
        this.chronometer = chronometer;
    }

    /**
     * stop() throws if no audio was captured yet. That exception is reported below, the recorder
     * is released, and no entry is added.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            if (voice.recorder != null) {
                chronometer.stop();
                voice.recorder.stop();
                voice.recorder.release();
                if (voice.recordFile != null && voice.recordFile.exists()) {
                    HistoryEntry entry = new HistoryEntry();
                    entry.setTitle(voice.recordFile.getName());
                    entry.setPath(voice.recordFile.getAbsolutePath());
                    entry.setSize(voice.recordFile.length());
                    entry.setModifiedTime(voice.recordFile.lastModified());
                    // recordSeconds counts chronometer ticks, so 12 ticks give a duration of 12000
                    // ms.
                    entry.setDuration(voice.recordSeconds * 1000);
                    voice.voices.add(entry);
                    Collections.sort(voice.voices, new NameComparator());
                    // currentPath must be set before scrollToSelected so the new file becomes the
                    // selected row; the adapter is notified afterwards so the list shows it.
                    VoiceActivity.currentPath = entry.getPath();
                    voice.scrollToSelected();
                    voice.adapter.notifyDataSetChanged();


                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, entry.getTitle());
                    values.put(MediaStore.MediaColumns.DATA, entry.getPath());
                    // The media store keeps seconds.
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, entry.getModifiedTime() / 1000);
                    values.put(MediaStore.Video.VideoColumns.DURATION, entry.getDuration());
                    values.put(MediaStore.MediaColumns.SIZE, entry.getSize());
                    // If the insert throws, the file is passed to the media scanner by broadcast
                    // instead, so it can still be indexed.
                    try {
                        voice.getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        voice.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(voice.recordFile)));
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            voice.recorder.release();
            Analytics.logError(voice.getActivity(), "FragmentVoice/recordDialog/save/exception", e3, false);
        }
    }
}
