/*
 * Builds and positions the three views of one slide-to-fire control inside a parent that
 * SlidingTabView owns. The constructor creates the views once. layoutTab places them for the
 * current parent size, setState and showTarget reflect the drag, and hide and reset switch
 * visibility between rounds. The bar is laid out outside the parent, so only the part moved into
 * view shows.
 */
package com.midedor.fake.call.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One tab of SlidingTabView: the tab the finger drags, the bar that trails it with the hint text,
 * and the target that marks where the drag fires. Alignment 0 puts the tab at the left edge, 1 at
 * the right edge.
 */
public class SlidingTab {
    public final ImageView tabView;
    public final TextView barView;
    public final ImageView targetView;

    /**
     * Adds the target, then the bar, then the tab to the parent, so the tab is drawn on top.
     */
    public SlidingTab(ViewGroup parent, int iconId, int targetId, int barId, int tabId) {
        tabView = new ImageView(parent.getContext());
        tabView.setBackgroundResource(tabId);
        tabView.setImageResource(iconId);
        tabView.setScaleType(ImageView.ScaleType.CENTER);

        barView = new TextView(parent.getContext());
        barView.setBackgroundResource(barId);
        barView.setTextColor(Color.WHITE);
        barView.setSingleLine();
        // 16 dp of side padding in pixels, for example 48 at density 3.0.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        barView.setPadding(padding, 0, padding, 0);

        targetView = new ImageView(parent.getContext());
        targetView.setImageResource(targetId);
        // The target starts hidden until showTarget reveals it.
        targetView.setVisibility(View.INVISIBLE);

        parent.addView(targetView);
        parent.addView(barView);
        parent.addView(tabView);
    }

    /**
     * The tab's natural height in dp.
     */
    public float getTabHeight() {
        // Measured with no constraint, so the result does not depend on an earlier layout; 96 px
        // at density 2.0 gives 48.
        tabView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return tabView.getMeasuredHeight() / tabView.getResources().getDisplayMetrics().density;
    }

    public void hide() {
        tabView.setVisibility(View.INVISIBLE);
        barView.setVisibility(View.INVISIBLE);
        targetView.setVisibility(View.INVISIBLE);
    }

    /**
     * 0 normal, 1 pressed (being dragged), 2 active (the drag fired).
     */
    public void setState(int state) {
        // Pressed only while dragging; states 0 and 2 both clear it.
        tabView.setPressed(state == 1);
        barView.setPressed(state == 1);
        if (state == 2) {
            // The active state is set directly on the background drawables rather than through the
            // views.
            int[] activeState = new int[]{android.R.attr.state_active};
            setDrawableState(tabView.getBackground(), activeState);
            setDrawableState(barView.getBackground(), activeState);
        }
    }

    private void setDrawableState(Drawable drawable, int[] state) {
        // A null background or one without states is skipped.
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(state);
        }
    }

    public void showTarget() {
        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * Back to the normal state with the target hidden; the next layoutTab puts the tab back at its
     * edge.
     */
    public void reset() {
        setState(0);
        tabView.setVisibility(View.VISIBLE);
        barView.setVisibility(View.VISIBLE);
        targetView.setVisibility(View.INVISIBLE);
    }

    /**
     * l, t, r, b are the parent's bounds in its own parent, so only their differences count. The
     * tab sits at its edge, centred vertically; the bar lies just outside the parent next to it,
     * so dragging the tab pulls the bar in behind it. The target is centred where SlidingTabView
     * fires: 2/3 of the width for the left tab, 1/3 for the right one.
     */
    public void layoutTab(int l, int t, int r, int b, int alignment) {
        final int parentWidth = r - l;
        final int parentHeight = b - t;

        tabView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int tabWidth = tabView.getMeasuredWidth();
        final int tabHeight = tabView.getMeasuredHeight();
        // Centred vertically: a 300 px parent and a 100 px tab give tabTop 100.
        final int tabTop = (parentHeight - tabHeight) / 2;

        // The bar is measured to exactly the parent's width and the tab's height, the same box it
        // is laid out in below.
        barView.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tabHeight, View.MeasureSpec.EXACTLY));

        targetView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int targetWidth = targetView.getMeasuredWidth();
        final int targetHeight = targetView.getMeasuredHeight();
        final int targetTop = (parentHeight - targetHeight) / 2;

        int targetCenter;
        if (alignment == 0) {
            tabView.layout(0, tabTop, tabWidth, tabTop + tabHeight);
            // The hint sits at the bar's right end, next to the tab, because the bar lies to the
            // tab's left.
            barView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // With parentWidth 900 the bar spans -900 to 0 and the target is centred at 600.
            barView.layout(-parentWidth, tabTop, 0, tabTop + tabHeight);
            targetCenter = parentWidth * 2 / 3;
        } else {
            tabView.layout(parentWidth - tabWidth, tabTop, parentWidth, tabTop + tabHeight);
            barView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Mirrored: for a 900 px parent the bar spans 900 to 1800 and the target is centred at
            // 300.
            barView.layout(parentWidth, tabTop, parentWidth * 2, tabTop + tabHeight);
            targetCenter = parentWidth / 3;
        }
        // Right is left plus width, not centre plus half, so an odd width keeps its full size:
        // width 61 at centre 600 gives 570 to 631.
        targetView.layout(targetCenter - targetWidth / 2, targetTop,
                targetCenter - targetWidth / 2 + targetWidth, targetTop + targetHeight);
    }

    public void setHintText(int resId) {
        barView.setText(resId);
    }

    public void setHintText(String text) {
        barView.setText(text);
    }
}
