/*
 * Pairs a phone type id and two integers, min and max, with the display label that
 * DeviceInfo.getPhoneLabel returns for that id. The label is looked up once in the constructor, so
 * a later setTypeId leaves it unchanged.
 */
package com.midedor.fake.call.model;

import android.content.Context;

import com.midedor.fake.call.util.DeviceInfo;

public class PhoneLabel {

    private int typeId;
    private int min;
    private int max;
    private String label;

    public PhoneLabel(Context context, int typeId, int min, int max) {
        this.label = "";

        setTypeId(typeId);
        setMin(min);
        setMax(max);
        setLabel(DeviceInfo.getInstance(context).getPhoneLabel(typeId));
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
