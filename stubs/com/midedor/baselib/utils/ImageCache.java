/*
 * Replaces the maker's library com.midedor.baselib (not served): images by their tag (a
 * content:, file:, android.resource: or http(s): address), loaded in the background and kept in
 * memory.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

public class ImageCache {

    public interface ImageCallback {
        void imageLoaded(String tag);
    }

    private static ImageCache instance;

    // Both are only touched on the main thread.
    private final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
    private final HashSet<String> loading = new HashSet<String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * The cached drawable, or null while it loads; callback.imageLoaded(tag) then runs on the main
     * thread once it is cached. A tag that fails to load is tried again on the next call.
     */
    public Drawable getDrawable(Context context, final String tag, final ImageCallback callback) {
        Drawable drawable = drawables.get(tag);
        if (drawable != null) {
            return drawable;
        }
        if (loading.add(tag)) {
            final Context appContext = context.getApplicationContext();
            new Thread() {
                @Override
                public void run() {
                    final Drawable loaded = load(appContext, tag);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.remove(tag);
                            if (loaded != null) {
                                drawables.put(tag, loaded);
                                if (callback != null) {
                                    callback.imageLoaded(tag);
                                }
                            }
                        }
                    });
                }
            }.start();
        }
        return null;
    }

    private static Drawable load(Context context, String tag) {
        Uri uri = Uri.parse(tag);
        String scheme = uri.getScheme();
        InputStream in = null;
        try {
            if ("http".equals(scheme) || "https".equals(scheme)) {
                in = new URL(tag).openStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if ("android.resource".equals(scheme)) {
            // Adaptive and vector icons are XML, which no bitmap stream holds: ask the owning
            // package's resources for the drawable instead.
            try {
                return context.getPackageManager().getResourcesForApplication(uri.getAuthority())
                        .getDrawable(Integer.parseInt(uri.getLastPathSegment()), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
