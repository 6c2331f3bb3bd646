/*
 * Keeps at most one MediaPlayer, shared by every screen that plays audio. Both play methods stop
 * the current sound first, prepare a new player synchronously and keep it only once it has
 * started. A failure releases the new player and rethrows, leaving nothing playing. getRingName
 * works separately and only resolves a display name for the same uri and path pair.
 */
package com.midedor.fake.call.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.midedor.fake.call.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays one ringtone, message sound or recorded voice at a time; a new play stops the previous
 * one.
 */
public class RingtonePlayer {

    private static RingtonePlayer instance;

    private MediaPlayer mediaPlayer;

    public static RingtonePlayer getInstance() {
        if (instance == null) {
            instance = new RingtonePlayer();
        }
        return instance;
    }

    private RingtonePlayer() {

    }

    /**
     * Throws when the URI is empty or cannot be played, so the caller can fall back to a path.
     */
    public void play(Context context, Uri uri, boolean loop) throws IOException {
        if (uri == null || uri.toString().equals("")) {
            throw new IOException("no ringtone uri");
        }
        // The old sound stops even if the new one then fails to start.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            // mediaPlayer is assigned only at the end of start, so it never points at a player
            // that failed.
            start(player, loop);
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
    }

    /**
     * Throws when the path is empty or cannot be played.
     */
    public void play(String path, boolean loop) throws IOException {
        if (path == null || path.equals("")) {
            throw new IOException("no ringtone path");
        }
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            start(player, loop);
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
    }

    private void start(MediaPlayer player, boolean loop) throws IOException {
        player.setLooping(loop);
        player.prepare();
        player.start();
        mediaPlayer = player;
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; release still runs
                // after it.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Cleared so a second stop does nothing.
            mediaPlayer = null;
        }
    }

    /**
     * The ringtone's title, else the file name of the path, else the silence text.
     */
    public String getRingName(Context context, String uri, String path) {
        if (uri != null && !uri.equals("")) {
            try {
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
                if (ringtone != null) {
                    return ringtone.getTitle(context);
                }
            } catch (Exception e) {
                Analytics.logError(context, "RingtonePlayer/getRingName", e, false);
                e.printStackTrace();
            }
        }
        // Reached when the uri is empty, names no ringtone or failed; a path of /sdcard/ring.mp3
        // gives ring.mp3.
        if (path != null && !path.equals("")) {
            return new File(path).getName();
        }
        return context.getString(R.string.silence);
    }
}
