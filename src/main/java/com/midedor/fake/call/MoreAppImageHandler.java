/*
 * Applies a cached icon to a row of MoreAppActivity's app list when a message with what 0 carries
 * that row's tag. The tag is both the view tag looked up in the list and the key passed to
 * ImageCache.
 */
package com.midedor.fake.call;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.midedor.baselib.utils.ImageCache;

class MoreAppImageHandler extends Handler {
    final MoreAppActivity activity;

    MoreAppImageHandler(MoreAppActivity moreAppActivity) {
        this.activity = moreAppActivity;
    }

    @Override
    public void handleMessage(Message message) {
        ImageView imageView;
        switch (message.what) {
            default:
                return;
            case 0:
        }

        String tag = (String) message.obj;
        imageView = (ImageView) this.activity.appListView.findViewWithTag(tag);
        Drawable drawable;
        // If no view has the tag, the row is not on screen and nothing is set. Nothing is set
        // either while the list is busy, or when the cache returns no drawable.
        if (imageView == null) return;
        if (this.activity.isBusy) return;
        drawable = ImageCache.getInstance().getDrawable(this.activity, tag, this.activity.imageCallback);
        if (drawable == null) return;
        imageView.setImageDrawable(drawable);
    }
}
