/*
 * Answers the dialog that asks the user to make this app the default SMS app. It saves settings,
 * then opens the system prompt for changing the default.
 */
package com.midedor.fake.call.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;

import com.midedor.fake.call.model.AppSettings;

class DefaultSmsClickListener implements DialogInterface.OnClickListener {

    final FragmentMessage message;
    final String packageName;

    DefaultSmsClickListener(FragmentMessage message, String packageName) {
        this.message = message;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The settings are saved before the system prompt opens, so they persist whether or not
        // the user accepts the change.
        AppSettings.getInstance(message.getActivity()).setCheckOs(true);
        AppSettings.getInstance(message.getActivity()).setDefaultPackageName(packageName);
        AppSettings.getInstance(message.getActivity()).saveSettings(message.getActivity());

        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // The intent names this app's own package, while the stored packageName is the value
        // passed in by the caller.
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, message.getActivity().getPackageName());
        message.startActivity(intent);
        dialog.dismiss();
    }

}
