/*
 * Lets the user pick a call sound from two tabs: audio files in the app's voice folder, and audio
 * in the device media store. The two lists are static, so once filled they are reused by later
 * instances without another scan. When either list is empty, a loading dialog shows while
 * VoiceLoadThread fills recordings first and then system sounds off the main thread.
 * VoiceLoadDoneRunnable then closes the dialog and calls setupPager on the UI thread. The "path"
 * extra marks the current sound and chooses the opening tab.
 */
package com.midedor.fake.call;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.midedor.baselib.utils.LoadingDialog;
import com.midedor.fake.call.adapter.FragmentAdapter;
import com.midedor.fake.call.fragment.FragmentVoice;
import com.midedor.fake.call.model.HistoryEntry;
import com.midedor.fake.call.model.NameComparator;
import com.midedor.fake.call.util.AdManager;
import com.midedor.fake.call.util.Analytics;
import com.midedor.fake.call.util.CallUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class VoiceActivity extends ParentActivity {

    /**
     * Holds the recordings from the voice folder, shown in tab 0. The list is static, so it
     * outlives this activity and serves as a cache for the process.
     */
    private static ArrayList recordVoices = new ArrayList();
    /**
     * Holds media-store sounds of at least three seconds that are not already recordings, shown in
     * tab 1.
     */
    private static ArrayList systemVoices = new ArrayList();
    /**
     * Holds the path of the sound current when the activity opened. It is public and static, so
     * every instance shares it.
     */
    public static String currentPath;
    FragmentVoice recordFragment;
    FragmentVoice systemFragment;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout adLayout;

    /**
     * Recreates either list if it is null, so the size checks in loadVoices and in the load
     * methods always have a list to test.
     */
    private void ensureLists() {
        if (recordVoices == null) recordVoices = new ArrayList();
        if (systemVoices == null) systemVoices = new ArrayList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Analytics.logEvent(this, "选择声音");
        currentPath = getIntent().getStringExtra("path");
        // A missing extra becomes an empty string, so currentPath is not null after onCreate.
        if (currentPath == null) {
            currentPath = "";
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.voice));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_light);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ensureLists();
        loadVoices();

        addPageListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.loadAd(this, adLayout);
    }

    /**
     * Scans only when a list is empty, so an empty scan result leads to another scan on the next
     * visit. With both lists filled, the pager is built right away.
     */
    private void loadVoices() {
        if (recordVoices.size() == 0 || systemVoices.size() == 0) {
            LoadingDialog.show(this, getString(R.string.loading), false);
            (new VoiceLoadThread(this)).start();
        } else {
            setupPager();
        }
    }

    @SuppressWarnings("unchecked")
    final void setupPager() {
        ArrayList fragments = new ArrayList();
        recordFragment = FragmentVoice.newInstance(0);
        recordFragment.setData(0, recordVoices);
        fragments.add(recordFragment);
        systemFragment = FragmentVoice.newInstance(1);
        systemFragment.setData(1, systemVoices);
        fragments.add(systemFragment);

        ArrayList titles = new ArrayList();
        titles.add(getString(R.string.record));
        titles.add(getString(R.string.voice));

        FragmentAdapter adapter =
                new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        // Open the system tab when the current path is one of the system sounds
        int i = 0;
        // The loop does not stop at the first match. Any match, compared ignoring case, selects
        // tab 1; otherwise tab 0 opens.
        Iterator iterator = systemVoices.iterator();
        while (iterator.hasNext()) {
            HistoryEntry entry = (HistoryEntry) iterator.next();
            if (entry.getPath().equalsIgnoreCase(currentPath)) {
                i = 1;
            }
        }
        viewPager.setCurrentItem(i);
    }


    /**
     * Runs on VoiceLoadThread and does nothing when recordings are already cached. A file is kept
     * when its lowercased name ends in one of five audio extensions: for example, Ring.MP3 becomes
     * ring.mp3 and is kept. Locale.US makes the lowercasing the same on any device locale.
     * Duration starts at 0 and is filled by loadSystemVoices when the media store lists the same
     * path.
     */
    final void loadRecordVoices() {
        if (recordVoices.size() != 0) return;
        try {
            File dir = new File(CallUtils.getVoiceDir(this));
            if (dir.exists()) {
                File[] files = dir.listFiles();
                int count = files.length;
                for (int i = 0; i < count; i++) {
                    File file = files[i];
                    String name = file.getName();
                    String lowerName = name.toLowerCase(Locale.US);
                    if (lowerName.endsWith(".mp3") ||
                            lowerName.endsWith(".ogg") ||
                            lowerName.endsWith(".amr") ||
                            lowerName.endsWith(".wav") ||
                            lowerName.endsWith(".m4a")) {
                        HistoryEntry entry = new HistoryEntry();
                        entry.setTitle(name);
                        entry.setPath(file.getAbsolutePath());
                        entry.setSize(file.length());
                        entry.setModifiedTime(file.lastModified());
                        entry.setDuration(0L);
                        recordVoices.add(entry);
                    }
                }
                // Sorting happens only after the whole folder is read. An exception leaves the
                // list unsorted, holding whatever was added before it.
                Collections.sort(recordVoices, new NameComparator());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Analytics.logError(this, "VoiceActivity/init record voice/exception", exception, false);
        }
    }

    /**
     * Runs on VoiceLoadThread after loadRecordVoices, because it copies durations into recordings
     * already listed. It does nothing when system sounds are cached. Every column and row of
     * external audio is read, and the cursor is closed in finally on every exit.
     */
    final void loadSystemVoices() {
        Cursor cursor = null;
        try {
            if (systemVoices.size() != 0) return;
            cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    null);
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                // DURATION is in milliseconds, so a 2999 clip is skipped and a 3000 clip is kept.
                long duration = cursor.getLong(cursor.getColumnIndex
                        (MediaStore.Audio.Media.DURATION));
                // Clips shorter than three seconds are skipped
                if (duration < 3000L) {
                    continue;
                }
                // Concatenating with "" turns a null column value into the string "null" rather
                // than a null reference.
                String path = "" + cursor.getString(cursor.getColumnIndex
                        (MediaStore.Audio.Media.DATA));
                // A file that is already listed as a recording only gets its duration
                boolean found = false;
                Iterator iterator = recordVoices.iterator();
                while (iterator.hasNext()) {
                    HistoryEntry entry = (HistoryEntry) iterator.next();
                    // Paths compare ignoring case, as in setupPager.
                    if (!entry.getPath().equalsIgnoreCase(path)) {
                        continue;
                    }
                    found = true;
                    entry.setDuration(duration);
                    break;
                }
                if (found) {
                    continue;
                }
                String displayName = "" + cursor.getString(cursor.getColumnIndex
                        (MediaStore.Audio.Media.DISPLAY_NAME));
                String lowerName = displayName.toLowerCase(Locale.US);
                // The extension test uses the display name, not the path.
                if (lowerName.endsWith(".mp3") ||
                        lowerName.endsWith(".ogg") ||
                        lowerName.endsWith(".amr") ||
                        lowerName.endsWith(".wav") ||
                        lowerName.endsWith(".m4a")) {
                    HistoryEntry entry = new HistoryEntry();
                    entry.setTitle(displayName);
                    entry.setPath(path);
                    entry.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    // The media store keeps seconds; the entry keeps milliseconds.
                    entry.setModifiedTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000);
                    entry.setDuration(duration);
                    systemVoices.add(entry);
                }

            }

            // Sorting happens once, after the cursor is drained.
            Collections.sort(systemVoices, new NameComparator());
        } catch (Exception exception) {
            Analytics.logError(this, "VoiceActivity/init system voice/exception", exception, false);
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addPageListener() {
        viewPager.addOnPageChangeListener(new VoicePageListener(this));
    }

    /**
     * The back key is consumed here and handed to systemFragment.finishWithResult instead of the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                systemFragment.finishWithResult(this);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
