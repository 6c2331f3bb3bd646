/*
 * Orders call records oldest first by their timestamp, for sorting lists through the raw
 * Comparator interface.
 */
package com.midedor.fake.call.fragment;

import com.midedor.fake.call.model.CallRecord;

import java.util.Comparator;

class AscendingTimeComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareTimes((CallRecord) arg0, (CallRecord) arg1);
    }

    public int compareTimes(CallRecord call1, CallRecord call2) {
        // Long.compareTo avoids the overflow that subtracting two far-apart timestamps could
        // cause; for 1000 versus 2000 it returns a negative value, so 1000 sorts first.
        return Long.valueOf(call1.getTimestamp()).compareTo(call2.getTimestamp());
    }

}
