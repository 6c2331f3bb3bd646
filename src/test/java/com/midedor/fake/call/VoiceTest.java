/*
 * Tests the voice-picking screen against a fake media store and Robolectric's media player.
 * setUpMedia registers AudioProvider under the media store authority and records every player
 * created. voiceFile puts playable files in the recordings folder, mediaRow adds media-store rows,
 * and open waits for the screen's background load. The tests check playing, choosing and returning
 * a voice, recording and deleting, list filtering and sorting, and the result handed back to the
 * call page.
 */
package com.midedor.fake.call;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midedor.fake.call.model.HistoryEntry;
import com.midedor.fake.call.util.CallUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends AppTestCase {
    /** The media store's audio table: path, name, duration, size, modified; deletes by path. */
    public static class AudioProvider extends TestProvider {
        /**
         * Every row array uses this column order, and delete matches on index 0, the file path.
         */
        static final String[] COLUMNS = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
        /**
         * The rows live in a static field because Robolectric creates the provider instance
         * itself. setUpMedia clears them before each test.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are all ignored, and every row comes back in
            // insert order. Any filtering or sorting a test checks is therefore done by the app.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Values come out by column name, so a column the app doesn't send is stored as null.
            rows.add(new Object[]{values.get(COLUMNS[0]), values.get(COLUMNS[1]), values.get(COLUMNS[2]),
                    values.get(COLUMNS[3]), values.get(COLUMNS[4])});
            // The row count is added to the given URI, so the first insert returns the URI with
            // "/1" appended.
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only args[0] is compared with each row's path, and the selection text is ignored.
            // Walking backwards lets rows be removed without skipping any, and the return value is
            // the number removed.
            int before = rows.size();
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i)[0].equals(args[0])) rows.remove(i);
            }
            return before - rows.size();
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Every MediaPlayer the app creates is added here, so the last element is always the newest
     * one.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUpMedia() {
        AudioProvider.rows.clear();
        // Registering under MediaStore.AUTHORITY sends the app's media-store queries, inserts and
        // deletes to AudioProvider.
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** A file in the recordings folder that Robolectric's MediaPlayer can play (5 s). */
    private static File voiceFile(String name) throws Exception {
        // The 64 bytes only make the file exist. The media info registered for its path is what
        // gives the shadow player a 5000 ms duration to play.
        File file = new File(CallUtils.getVoiceDir(RuntimeEnvironment.getApplication()), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file;
    }

    /** Starts the screen as the Call page does and waits for the loading thread to fill the pages. */
    private static VoiceActivity open(Intent intent) throws Exception {
        VoiceActivity activity = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        // The list is loaded on another thread, so this polls up to 500 times at 10 ms, about 5
        // seconds. Each pass idles the main looper so posted results get applied. If the wait runs
        // out, recordFragment stays null and list() fails later.
        for (int i = 0; i < 500 && activity.recordFragment == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Page 0 is the recordings list and any other value is the system sounds list.
     */
    private static ListView list(VoiceActivity activity, int page) {
        return (ListView) (page == 0 ? activity.recordFragment : activity.systemFragment)
                .getView().findViewById(R.id.listview);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((HistoryEntry) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * The size is fixed at 100, and the modified time is given in seconds as the media store keeps
     * it.
     */
    private static void mediaRow(String path, long duration) {
        // Modified 2023-11-14 22:13:20 UTC, in seconds as the media store keeps it.
        AudioProvider.rows.add(new Object[]{path, new File(path).getName(), duration, 100L, 1700000000L});
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceIsPlayedChosenAndReturnedToTheCallPage() throws Exception {
        // When no voice has been chosen, the call page passes an empty "path" extra.
        File file = voiceFile("hello.amr");
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        main.secondPage.getView().findViewById(R.id.voice_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VoiceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode & 0xffff);
        assertEquals("", started.intent.getStringExtra("path"));

        VoiceActivity activity = open(started.intent);
        ListView list = list(activity, 0);
        assertEquals(1, list.getAdapter().getCount());
        // A tap plays the voice in the newest player and ticks that row's radio button.
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertTrue(((RadioButton) row(list, 0).findViewById(R.id.item_mark)).isChecked());

        // Back ends the screen with RESULT_OK and the chosen path.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(file.getAbsolutePath(), result.getStringExtra("path"));

        // Feeding that result to the call page shows the chosen file's name.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TextView voiceName = (TextView) main.secondPage.getView().findViewById(R.id.voice_name);
        assertEquals(View.VISIBLE, voiceName.getVisibility());
        assertEquals("hello.amr", voiceName.getText().toString());
    }

    @Test
    public void recordingIsSavedToTheListAndDeletedByLongPress() throws Exception {
        VoiceActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), VoiceActivity.class));
        shadowOf(activity).clickMenuItem(R.id.menu_add_voice);
        AlertDialog nameDialog = latestDialog();
        ((EditText) nameDialog.findViewById(R.id.name)).setText("  memo ");
        press(nameDialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog recordDialog = latestDialog();
        // Robolectric's MediaRecorder writes no file: put there what the recorder would have.
        File recorded = voiceFile("memo.amr");
        press(recordDialog, DialogInterface.BUTTON_POSITIVE);

        ListView list = list(activity, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(recorded.getAbsolutePath(), ((HistoryEntry) list.getAdapter().getItem(0)).getPath());
        // A new recording becomes the chosen voice, and it is added both to the list and to the
        // media store.
        assertEquals(recorded.getAbsolutePath(), VoiceActivity.currentPath);
        assertEquals(1, AudioProvider.rows.size());
        // The stored modified time is lastModified in whole seconds, so 1700000000123 ms becomes
        // 1700000000.
        assertEquals(recorded.lastModified() / 1000, AudioProvider.rows.get(0)[4]);

        // The long press opens a popup menu, and its delete entry is found by id rather than by
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.menu_delete) {
                menu.performItemClick(null, i, 0);
            }
        }
        // Deleting removes the row, the file and the media-store row, and clears the chosen path.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(recorded.exists());
        assertEquals(0, AudioProvider.rows.size());
        assertEquals("", VoiceActivity.currentPath);

        // The toolbar's only ImageButton child is taken to be its back arrow, and clicking it must
        // end the screen like the back key does.
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar); // its back arrow
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After the delete, the result still comes back as RESULT_OK but with an empty path.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void listsKeepAudioFilesSortByNameAndOpenOnTheChosenVoice() throws Exception {
        // notes.txt is left out of the recordings page, and the order a, B, c shows that the sort
        // ignores case.
        voiceFile("c.wav");
        File recording = voiceFile("B.AMR");
        voiceFile("a.mp3");
        voiceFile("notes.txt");
        // The recording's own media row supplies its duration, 7000 ms instead of 5000. The row
        // keeps it off the system page, as the expected list shows.
        mediaRow(recording.getAbsolutePath(), 7000);
        mediaRow("/music/zed.mp3", 4000);
        // beep.mp3 at 2999 ms is dropped while Alpha.ogg at 3000 ms is kept, and cover.jpg is
        // dropped as not audio.
        mediaRow("/music/beep.mp3", 2999);
        mediaRow("/music/Alpha.ogg", 3000);
        mediaRow("/music/cover.jpg", 9000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceActivity.class);
        // The chosen path lies in the system list, so the screen must open on page 1.
        intent.putExtra("path", "/music/zed.mp3");
        VoiceActivity activity = open(intent);

        assertEquals(Arrays.asList("a.mp3", "B.AMR", "c.wav"), titles(list(activity, 0)));
        assertEquals(7000, ((HistoryEntry) list(activity, 0).getAdapter().getItem(1)).getDuration());
        assertEquals(Arrays.asList("Alpha.ogg", "zed.mp3"), titles(list(activity, 1)));
        // The media store's 1700000000 seconds must reach the entry as 1700000000000 milliseconds.
        assertEquals(1700000000000L, ((HistoryEntry) list(activity, 1).getAdapter().getItem(0)).getModifiedTime());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void tappingTheChosenVoiceAgainStopsItAndAnUnplayableOneIsStillChosen() throws Exception {
        voiceFile("a.amr");
        File bad = voiceFile("b.amr");
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("corrupt"));
        VoiceActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), VoiceActivity.class));
        ListView list = list(activity, 0);

        list.performItemClick(row(list, 0), 0, 0);
        MediaPlayer player = players.get(players.size() - 1);
        // A second tap on the playing voice stops it and clears the choice.
        list.performItemClick(row(list, 0), 0, 0);
        assertFalse(player.isPlaying());
        assertEquals("", VoiceActivity.currentPath);

        // Preparing b.amr throws the registered IOException, yet the tap must still make it the
        // only ticked, chosen voice.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(bad.getAbsolutePath(), VoiceActivity.currentPath);
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.item_mark)).isChecked());
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.item_mark)).isChecked());
    }

    @Test
    public void aBlankNameRecordsUnderTheTimeAndCancelDiscardsTheRecording() throws Exception {
        VoiceActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), VoiceActivity.class));
        shadowOf(activity).clickMenuItem(R.id.menu_add_voice);
        // The name dialog is confirmed with its field left empty.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog recordDialog = latestDialog();
        String name = ((TextView) recordDialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        // A blank name gives a timestamp name such as 2024-01-31_09-05-07.amr, which is read from
        // the record dialog's title.
        assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.amr"));
        File partial = voiceFile(name);

        // Cancel must delete the file the recorder wrote and add nothing to the list or the media
        // store.
        press(recordDialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(partial.exists());
        assertEquals(0, list(activity, 0).getAdapter().getCount());
        assertEquals(0, AudioProvider.rows.size());
    }
}
