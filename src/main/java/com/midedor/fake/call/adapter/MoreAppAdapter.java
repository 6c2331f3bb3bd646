/*
 * Builds each more-apps row: the name, the icon tag and, unless the list is scrolling, an icon
 * asked from ImageCache with the activity's callback. When no drawable comes back, the system app
 * icon stands in. It reads isBusy and imageCallback from MoreAppActivity each time a row is drawn.
 */
package com.midedor.fake.call.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.baselib.model.AppItem;
import com.midedor.baselib.utils.ImageCache;
import com.midedor.fake.call.MoreAppActivity;
import com.midedor.fake.call.R;

import java.util.ArrayList;

/**
 * Rows of the more-apps list: icon and name. The icon view is tagged with the icon's tag, which
 * MoreAppImageHandler looks it up by once ImageCache has loaded the icon.
 */
public class MoreAppAdapter extends ItemAdapter {
    private MoreAppActivity activity;

    public MoreAppAdapter(MoreAppActivity activity, ArrayList apps) {
        super(activity, apps);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_more_app, parent, false);
        }
        AppItem app = (AppItem) items.get(position);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
        TextView nameText = (TextView) convertView.findViewById(R.id.item_title);
        nameText.setText(app.getName());
        // Set on every bind, so a recycled row carries the current app's tag instead of the one it
        // was drawn with before.
        iconView.setTag(app.getIconUrl());
        // While the list scrolls no icon is fetched; the rows on screen load theirs when it stops.
        Drawable drawable = null;
        if (!activity.isBusy) {
            drawable = ImageCache.getInstance().getDrawable(activity, app.getIconUrl(), activity.imageCallback);
        }
        // The placeholder is set whenever no drawable came back, so a recycled row never keeps the
        // previous app's icon.
        if (drawable == null) {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            iconView.setImageDrawable(drawable);
        }
        return convertView;
    }
}
