/*
 * Orders call records newest first by their timestamp, the reverse of the ascending comparator.
 */
package com.midedor.fake.call.fragment;

import com.midedor.fake.call.model.CallRecord;

import java.util.Comparator;

class DescendingTimeComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareTimes((CallRecord) arg0, (CallRecord) arg1);
    }

    public int compareTimes(CallRecord call1, CallRecord call2) {
        // The arguments are swapped compared with the ascending order, so for 1000 versus 2000 the
        // result is positive and 2000 sorts first.
        return Long.valueOf(call2.getTimestamp()).compareTo(call1.getTimestamp());
    }

}
