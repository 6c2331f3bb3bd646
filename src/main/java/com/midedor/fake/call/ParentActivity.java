package com.midedor.fake.call;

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
        locale = LanguageList.getLocale(this, AppSettings.getInstance(this).getLanguageIndex());
        // Applied before the subclass inflates its layout, so its strings come in this language.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Makes the layout's toolbar the action bar, under the given title.
     */
    Toolbar setupToolbar(int titleId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(titleId));
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);
        return toolbar;
    }
}
