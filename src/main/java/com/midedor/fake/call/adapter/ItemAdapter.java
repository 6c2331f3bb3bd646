/*
 * Package-private base for adapters over a raw ArrayList. The count and the items come straight
 * from the list, which subclasses read, and ContactAdapter replaces, through the package-visible
 * fields. Each subclass supplies getView, and ids are positions unless a subclass overrides them,
 * as ScheduleAdapter does.
 */
package com.midedor.fake.call.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: one row for each item of the list, the row id being its position.
 */
abstract class ItemAdapter extends BaseAdapter {
    Context context;
    ArrayList items;

    ItemAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
