/*
 * Feeds an AutoCompleteTextView with contact names. The view asks getFilter for one shared
 * NameFilter. Its performFiltering queries the contacts provider on a worker thread for names
 * containing the typed text, sorted ascending, and its publishResults swaps that list into items
 * on the main thread. getView then puts each name into the row's TextView, while ItemAdapter
 * supplies the count and the items.
 */
package com.midedor.fake.call.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.midedor.fake.call.util.Analytics;

import java.util.ArrayList;

/**
 * Contact-name suggestions for an AutoCompleteTextView: the names of the contacts whose display
 * name contains the typed text. layoutId is a row whose root is a TextView.
 */
public class ContactAdapter extends ItemAdapter implements Filterable {
    private int layoutId;
    private NameFilter filter;

    public ContactAdapter(Context context, int layoutId) {
        // Starts empty; every filter result replaces items with a new list instead of changing it
        // in place.
        super(context, new ArrayList());
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ((TextView) convertView).setText((String) items.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so all filtering runs through one Filter.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    /**
     * Runs the query on the filter's worker thread and swaps the list on the main thread.
     */
    private class NameFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList found = new ArrayList();
            // Null or empty text gives an empty result without a query, so the suggestions clear.
            if (constraint != null && constraint.length() > 0) {
                Cursor cursor = null;
                try {
                    // The typed text goes in as a bound argument wrapped in %, so "an" matches
                    // both "Dan" and "Hannah".
                    cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                            ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
                            new String[]{"%" + constraint + "%"},
                            ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(0);
                            // Contacts with no display name are skipped.
                            if (name != null) {
                                found.add(name);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged, and found keeps whatever was read before the
                    // failure; a result is still returned.
                    Analytics.logError(context, "ContactAdapter/performFiltering", e, false);
                    e.printStackTrace();
                } finally {
                    // Closed on every path, whether or not the query failed.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            items = (ArrayList) results.values;
            // With results the list is redrawn; with none the data set is marked invalid, and the
            // dropdown gets no rows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
