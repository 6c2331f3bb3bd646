/*
 * Checks the "more apps" screen against a faked package manager. install registers apps as a
 * launcher would see them, the main screen's menu starts the more-apps screen, and the test
 * rebuilds that screen from the started intent. It then checks that the list is sorted by label
 * and that a tap opens a market VIEW intent whose id is the tapped package.
 */
package com.midedor.fake.call;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppTest extends AppTestCase {

    /** Installs an app with a launcher activity, as the device's launcher would list it. */
    private static void install(String packageName, String label) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(app);
        // Robolectric's package manager resolves an intent to an activity only when a matching
        // filter is registered. The MAIN plus LAUNCHER filter is what makes the package answer a
        // launcher query.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Each call builds a fresh row view with no view to reuse and reads its title. The row is
     * never attached to the list.
     */
    private static String rowName(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_title))
                .getText().toString();
    }

    @Test
    public void moreAppsListsTheInstalledAppsAndOpensTheMarketPageOfTheTappedOne() throws Exception {
        // The apps go in out of alphabetical order, so the order checked below comes from sorting
        // by label, not from install order.
        install("com.example.zebra", "Zebra Notes");
        install("com.example.alpha", "Alpha Maps");
        FakeCallActivity main = Robolectric.buildActivity(FakeCallActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_more_apps);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), started.getComponent().getClassName());

        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class, started).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        // Exactly two rows means that only the two registered apps are listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alpha Maps", rowName(list, 0));
        assertEquals("Zebra Notes", rowName(list, 1));

        // Position 1 is "Zebra Notes" once the list is sorted, so the market intent must carry its
        // package, not the one at index 1 of the install order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("com.example.zebra", market.getData().getQueryParameter("id"));
    }
}
