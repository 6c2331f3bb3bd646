/*
 * Lists voice recordings for selection and, in mode 0, lets the user record new ones from the
 * microphone. setData must supply the mode and the list before the view exists. Recording starts
 * in the name dialog, then passes through VoiceNameConfirmListener to startRecording, and then to
 * a timer dialog whose save and cancel listeners stop the recorder held in this fragment's fields.
 * The selected file path lives in the static VoiceActivity.currentPath, which finishWithResult
 * returns to the calling activity.
 */
package com.midedor.fake.call.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.Toast;

import com.midedor.fake.call.R;
import com.midedor.fake.call.VoiceActivity;
import com.midedor.fake.call.adapter.VoiceAdapter;
import com.midedor.fake.call.model.HistoryEntry;
import com.midedor.fake.call.util.CallUtils;
import com.midedor.fake.call.util.RingtonePlayer;

import java.io.File;
import java.util.ArrayList;

public class FragmentVoice extends Fragment {
    /**
     * HistoryEntry rows shown by the adapter. RecordSaveListener appends to this list, re-sorts it
     * in place, then notifies the adapter.
     */
    ArrayList voices;
    private int mode;
    ListView listView;
    VoiceAdapter adapter;
    /**
     * Index of the row matching VoiceActivity.currentPath, or 0; set by scrollToSelected.
     */
    int selectedPosition;
    /**
     * recorder, recordFile and recordSeconds hold the state of the current recording and are
     * shared with the tick, save and cancel listeners.
     */
    MediaRecorder recorder;
    File recordFile;
    /**
     * Counts chronometer ticks. RecordSaveListener multiplies it by 1000 to store milliseconds, so
     * 7 ticks give 7000.
     */
    int recordSeconds = 0;

    public static FragmentVoice newInstance(int page) {
        FragmentVoice fragment = new FragmentVoice();
        Bundle args = new Bundle();
        args.putInt("index", page);
        fragment.setArguments(args);
        return fragment;
    }

    public void setData(int mode, ArrayList items) {
        this.mode = mode;
        this.voices = items;
    }

    /**
     * Works only after onCreateView has created the adapter.
     */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_voice, null);
        if (getActivity() == null) {
            CallUtils.restartApp(getActivity());
            return rootView;
        }
        listView = rootView.findViewById(R.id.listview);
        adapter = new VoiceAdapter(getActivity(), voices);
        listView.setAdapter(adapter);
        scrollToSelected();
        bindListeners();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops whatever RingtonePlayer is playing when the fragment pauses.
        RingtonePlayer.getInstance().stop();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new VoiceItemClickListener(FragmentVoice.this));
        listView.setOnItemLongClickListener(new VoiceItemLongClickListener(FragmentVoice.this));
    }

    private void showAddVoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(getString(R.string.record_voice));
        // The typed text becomes the recording's base name; VoiceNameConfirmListener reads it when
        // Start is pressed.
        View nameInputLayout = getActivity().getLayoutInflater().inflate(R.layout.voice_name, null);
        final AppCompatEditText nameInput = nameInputLayout.findViewById(R.id.name);
        builder.setView(nameInputLayout);
        builder.setPositiveButton(R.string.start, new VoiceNameConfirmListener(FragmentVoice.this, nameInput));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    void startRecording(String recordName) {
        // Reset first so values from an earlier recording do not carry over into this one.
        recordSeconds = 0;
        recordFile = null;
        try {
            // build MediaRecorder for recording
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Writes AMR narrowband audio in a 3GP container, yet the file gets the .amr
            // extension, and the dialog title shows the same name.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recordFile = new File(CallUtils.getVoiceDir(getActivity()), recordName + ".amr");
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is being recorded, so no recording dialog opens.
            Toast.makeText(getActivity(), R.string.fail_tip, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(recordName + ".amr");
        View v = getActivity().getLayoutInflater().inflate(R.layout.record_voice_dialog, null);
        final Chronometer time = v.findViewById(R.id.time);
        // The chronometer counts from now. Each tick increments recordSeconds through
        // RecordTickListener, and the saved duration is built from that count.
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
        time.setOnChronometerTickListener(new RecordTickListener(FragmentVoice.this));

        builder.setView(v);
        // Both buttons receive the chronometer so they can stop it together with the recorder.
        builder.setPositiveButton(R.string.save, new RecordSaveListener(FragmentVoice.this, time));
        builder.setNegativeButton(R.string.cancel, new RecordCancelListener(FragmentVoice.this, time));
        builder.show();
    }

    /**
     * Finds the row whose absolute file path matches VoiceActivity.currentPath, ignoring case. An
     * empty path leaves the selection at 0.
     */
    final void scrollToSelected() {
        selectedPosition = 0;
        if (VoiceActivity.currentPath.equals("")) return;

        for (int i = 0; i < voices.size(); i++) {
            // The path comparison ignores case, and only the first match is taken.
            if (((HistoryEntry) voices.get(i)).getPath().equalsIgnoreCase(VoiceActivity.currentPath)) {
                selectedPosition = i;
                break;
            }
        }

        // As in FragmentUISelect, the scroll runnable is posted to the list's queue, and nothing
        // is posted for row 0.
        if (selectedPosition != 0) {
            listView.post(new VoiceScrollToSelectedRunnable(FragmentVoice.this));
        }
    }

    /**
     * Returns whatever currentPath holds, possibly empty, under the extra "path", and closes the
     * activity with RESULT_OK.
     */
    public void finishWithResult(Activity activity) {
        Intent data = new Intent();
        data.putExtra("path", VoiceActivity.currentPath);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button returns the current selection instead of only closing.
                finishWithResult(getActivity());
                break;
            case R.id.menu_add_voice:
                showAddVoiceDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add item appears only in mode 0 and only when getVoiceDir is non-empty, which is the
        // directory startRecording writes into.
        if (mode == 0 && !CallUtils.getVoiceDir(getActivity()).equals("")) {
            inflater.inflate(R.menu.menu_voice, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
