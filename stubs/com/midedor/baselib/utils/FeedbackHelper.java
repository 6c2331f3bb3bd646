/*
 * Replaces the maker's library com.midedor.baselib (not served): a feedback mail to the given
 * address through the user's mail app.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackHelper {

    public void sendFeedback(Context context, String subject, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser says so itself when no mail app is installed.
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
