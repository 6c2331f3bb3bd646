/*
 * Tests the settings screen and the JSON-backed AppSettings store. Rows are found by their title
 * resource id through clickRow, choices are made in the latest single-choice dialog through pick,
 * and stored() drops the singleton so values are read back from preferences. One flow goes from
 * the main screen into settings and back, checking that a language change finishes settings with
 * RESULT_OK and restarts the main screen on the same page.
 */
package com.midedor.fake.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.midedor.baselib.utils.AppUtils;
import com.midedor.fake.call.model.AppSettings;
import com.midedor.fake.call.model.NotifyItem;
import com.midedor.fake.call.util.CallUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The settings as the next start of the app reads them back. */
    private AppSettings stored() throws Exception {
        setStatic(AppSettings.class, "instance", null);
        return AppSettings.getInstance(context);
    }

    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static TextView summary(SettingActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_summary);
    }

    /**
     * Rows are matched by their code, a string resource id. Every row that matches is clicked, and
     * an id with no row clicks nothing without any error.
     */
    private static void clickRow(SettingActivity activity, int titleId) {
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        for (int i = 0; i < activity.items.size(); i++) {
            if (((NotifyItem) activity.items.get(i)).getCode() == titleId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** Picks a choice of the single-choice dialog that the last click opened. */
    private static void pick(int which) {
        // The click is made on the dialog's own ListView with a null view. Idling the main looper
        // then runs the work the click posted.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateFormatAndLanguageAreStoredAndTheCallPageRestartsOnItself() throws Exception {
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        // The pager is moved to page 1 and the looper idled first, so the restarted screen can be
        // checked to reopen on page 1.
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.menu_setting);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, so any value packed into the upper bits of the
        // request code doesn't affect the check.
        assertEquals(5, started.requestCode & 0xffff);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();

        clickRow(settings, R.string.date_format);
        // Choosing index 5 must both save the value and redraw row 0's summary as the current time
        // formatted with format 5.
        pick(5);
        assertEquals(5, stored().getDateFormatIndex());
        assertEquals(AppUtils.getInstance().formatDate(settings, ParentActivity.locale, System.currentTimeMillis(), 5),
                summary(settings, 0).getText().toString());

        clickRow(settings, R.string.language);
        // A new language index ends the settings screen at once with RESULT_OK.
        pick(2);
        assertEquals(2, stored().getLanguageIndex());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Handing that result to the main screen must make it finish and start itself again.
        // Settings index 2 then shows up as the simplified Chinese locale and a translated page
        // title.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), restart.getComponent().getClassName());
        FakeCallActivity again = Robolectric.buildActivity(FakeCallActivity.class, restart).setup().get();
        assertEquals(1, again.viewPager.getCurrentItem());
        assertEquals(Locale.SIMPLIFIED_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
        assertEquals("来电", again.viewPager.getAdapter().getPageTitle(1).toString());
        // The stored reboot flag reads false once the restart is done.
        assertFalse(stored().getReboot());
    }

    @Test
    public void callLogToggleIsStoredAndTheOtherRowsOpenTheMarketAndMail() throws Exception {
        // An activity is registered for this package's market URI so the intent resolves in
        // Robolectric. The version and rate rows must both start a VIEW intent with exactly this
        // URI.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, store);
        SettingActivity settings = openSettings();

        // The call-log option defaults to true, so a single click must save false and untick the
        // checkbox in row 2.
        clickRow(settings, R.string.insert_call_log);
        assertFalse(stored().getInsertCallLog());
        ListView list = (ListView) settings.findViewById(R.id.setting_list);
        assertFalse(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.item_check)).isChecked());

        clickRow(settings, R.string.version);
        Intent version = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, version.getAction());
        assertEquals(market.getData(), version.getData());
        clickRow(settings, R.string.rate_us);
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());

        clickRow(settings, R.string.feedback);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // Feedback goes through a chooser, so the mail intent is the one wrapped in its
        // EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void pickingTheCurrentChoiceAgainChangesNothing() throws Exception {
        SettingActivity settings = openSettings();
        String before = summary(settings, 0).getText().toString();
        clickRow(settings, R.string.date_format);
        // Index 0 is the current choice, so the summary stays the same while the dialog still
        // closes.
        pick(0);
        assertEquals(before, summary(settings, 0).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        clickRow(settings, R.string.language);
        pick(0);
        assertFalse(settings.isFinishing());
        // Nothing sets a result, so the code stays RESULT_CANCELED. An empty "setting" preference
        // shows that nothing was saved at all.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals("", CallUtils.getPreferences(context).getString("setting", ""));
    }

    @Test
    public void settingsAreKeptAsJsonAndMissingOrBrokenValuesFallBackToDefaults() throws Exception {
        // On an empty store the defaults are hideDate true, insertCallLog true and currentItem -1.
        AppSettings fresh = AppSettings.getInstance(context);
        assertTrue(fresh.getHideDate());
        assertTrue(fresh.getInsertCallLog());
        assertEquals(-1, fresh.getCurrentItem());

        fresh.setDateFormatIndex(3);
        fresh.setHideDate(false);
        fresh.setInsertCallLog(false);
        // The last call is itself a JSON string, and it must come back unchanged after being
        // stored inside the settings JSON.
        fresh.setLastCall("{\"name\":\"Ann\"}");
        fresh.saveSettings(context);
        AppSettings read = stored();
        assertEquals(3, read.getDateFormatIndex());
        assertFalse(read.getHideDate());
        assertFalse(read.getInsertCallLog());
        assertEquals("{\"name\":\"Ann\"}", read.getLastCall());

        // A stored object with only language_index keeps that value and leaves every other field
        // at its default.
        CallUtils.getPreferences(context).edit().putString("setting", "{\"language_index\":2}").commit();
        read = stored();
        assertEquals(2, read.getLanguageIndex());
        assertTrue(read.getHideDate());
        assertTrue(read.getInsertCallLog());

        // Text that can't be parsed leaves every field at its default, for example language index
        // 0.
        CallUtils.getPreferences(context).edit().putString("setting", "{broken").commit();
        read = stored();
        assertEquals(0, read.getLanguageIndex());
        assertTrue(read.getInsertCallLog());
    }
}
