/*
 * Base activity that, on every create, puts the app's chosen language into the activity's
 * resources. It keeps the resulting Locale in a static field that other classes use to format
 * dates, and it offers a shared toolbar setup. Subclasses call super.onCreate first, so the
 * language is in place before they inflate their layouts.
 */
package com.midedor.fake.call;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.util.LanguageList;

import java.util.Locale;

/**
 * Base of the app's screens: applies the language chosen in the settings.
 */
public class ParentActivity extends AppCompatActivity {
    /**
     * Static and reset by every onCreate; the fragments and adapters format dates with it.
     */
    public static Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locale = applyLanguage(this);
    }

    /**
     * Puts the language chosen in the settings into the activity's resources. Called before the
     * activity inflates its layout, so its strings come in this language; the call screens, which
     * the alarm may start alone, call it too.
     */
    public static Locale applyLanguage(Activity activity) {
        Locale chosen = LanguageList.getLocale(activity, AppSettings.getInstance(activity).getLanguageIndex());
        // Copying the current configuration keeps all its other values; only the locale is
        // replaced.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(chosen);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        return chosen;
    }

    /**
     * Makes the layout's toolbar the action bar, under the given title.
     */
    Toolbar setupToolbar(int titleId) {
        // Needs a layout with R.id.toolbar already set, so subclasses call this after
        // setContentView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(titleId));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);
        // Returned so that callers can chain on it, as they do with setNavigationIcon.
        return toolbar;
    }
}
