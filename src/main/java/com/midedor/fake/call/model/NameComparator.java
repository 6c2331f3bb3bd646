/*
 * Orders HistoryEntry objects by title, ignoring case, using the lowercase rules of the shared
 * ParentActivity.locale. compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package com.midedor.fake.call.model;

import com.midedor.fake.call.ParentActivity;

import java.util.Comparator;

public class NameComparator implements Comparator {

    public NameComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByName((HistoryEntry) o1, (HistoryEntry) o2);
    }

    public int compareByName(HistoryEntry g1, HistoryEntry g2) {
        return g1.getTitle().toLowerCase(ParentActivity.locale).compareTo(g2.getTitle().toLowerCase(ParentActivity.locale));
    }
}
