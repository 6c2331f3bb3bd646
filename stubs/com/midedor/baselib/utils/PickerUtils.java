/*
 * Replaces the maker's library com.midedor.baselib (not served): the selection divider of the
 * spinners inside a TimePicker or DatePicker.
 */
package com.midedor.baselib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class PickerUtils {

    public static void setDividerDrawable(Context context, ViewGroup picker, Drawable drawable) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof NumberPicker) {
                try {
                    // NumberPicker has no public setter for the divider drawable.
                    Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                    field.setAccessible(true);
                    field.set(child, drawable);
                    child.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (child instanceof ViewGroup) {
                setDividerDrawable(context, (ViewGroup) child, drawable);
            }
        }
    }
}
