/*
 * Shows the promotion feed's apps in a list and fills in their icons as they arrive. ImageCache
 * reports a loaded icon through imageLoaded, and when the list comes to rest the scroll listener
 * sends each visible row's icon URL. Both go as message 0 to MoreAppImageHandler. isBusy, set by
 * the scroll listener, is what MoreAppAdapter checks before asking for an icon.
 */
package com.midedor.fake.call;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.midedor.baselib.model.AppItem;
import com.midedor.baselib.utils.ImageCache;
import com.midedor.baselib.utils.PromotionFeed;
import com.midedor.fake.call.adapter.MoreAppAdapter;

import java.util.ArrayList;

/**
 * Lists other apps from the promotion feed. Icons load only while the list is at rest: a row
 * drawn during a scroll keeps the placeholder until the scroll stops.
 */
public class MoreAppActivity extends ParentActivity implements AbsListView.OnScrollListener,
        ImageCache.ImageCallback {
    /**
     * The feed's AppItem entries; list positions index into it.
     */
    ArrayList apps;
    ListView appListView;
    /**
     * True while the list scrolls. Read by MoreAppAdapter and MoreAppImageHandler.
     */
    public boolean isBusy = false;
    /**
     * Called by ImageCache when an icon is ready; it hands the tag to MoreAppImageHandler.
     */
    public ImageCache.ImageCallback imageCallback;
    private MoreAppImageHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        setupToolbar(R.string.more_apps).setNavigationIcon(R.drawable.ic_action_back_light);

        // The handler and imageCallback are set before the adapter is attached, because drawing a
        // row passes imageCallback to ImageCache.
        handler = new MoreAppImageHandler(this);
        imageCallback = this;
        apps = PromotionFeed.getApps(this);
        appListView = (ListView) findViewById(R.id.app_list);
        appListView.setAdapter(new MoreAppAdapter(this, apps));
        appListView.setOnItemClickListener(new MoreAppItemClickListener(this));
        appListView.setOnScrollListener(this);
    }

    @Override
    public void imageLoaded(String tag) {
        // Posts through the handler instead of touching views in this callback; the tag is the
        // icon URL the adapter set on the row's ImageView.
        handler.obtainMessage(0, tag).sendToTarget();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isBusy = true;
            return;
        }
        isBusy = false;
        // The rows drawn during the scroll load their icons now.
        int first = view.getFirstVisiblePosition();
        int last = view.getLastVisiblePosition();
        // Visible positions may run past the list's end, so i also stays below apps.size(). For
        // example, first 3 and last 9 with 8 apps sends positions 3 to 7.
        for (int i = first; i <= last && i < apps.size(); i++) {
            handler.obtainMessage(0, ((AppItem) apps.get(i)).getIconUrl()).sendToTarget();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
