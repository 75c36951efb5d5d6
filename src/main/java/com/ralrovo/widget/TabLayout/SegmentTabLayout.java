/*
 * Builds a row of TextView segments inside a stroked, rounded frame and paints them from one
 * shared index, currentTab. setTabData rebuilds the children and gives each one a click handler
 * bound to its own position. Those handlers and setCurrentTab both end in updateTabStyles, which
 * repaints every child so that at most the one at currentTab carries the fill. tabEnabled gates
 * only the click handlers, so setCurrentTab still moves the highlight while the strip is disabled.
 */
package com.ralrovo.widget.TabLayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A segmented tab strip: the titles side by side in one rounded frame, the current one filled.
 * A tap on another segment selects it and calls onTabSelect; a tap on the current one calls
 * onTabReselect. setCurrentTab only moves the highlight.
 */
public class SegmentTabLayout extends LinearLayout {
    /**
     * Used for the frame stroke and the selected fill; unselected titles use the same value, so
     * they match the frame.
     */
    private static final int INDICATOR_COLOR = Color.parseColor("#2196F3");
    private static final int UNSELECTED_TEXT_COLOR = Color.parseColor("#2196F3");
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;

    private OnTabSelectListener onTabSelectListener;
    /**
     * setTabData keeps this index only while it stays below the new title count, and setCurrentTab
     * accepts only indexes of existing children.
     */
    private int currentTab = 0;
    private boolean tabEnabled = true;
    private final float density;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels; with density 2.0 the stroke is 2 px, the frame corner 8 px and
        // each tab's side padding 32 px.
        density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        // Math.max keeps the border at least one pixel on densities below 1, where 0.75 would
        // truncate to 0. Padding by the same amount keeps the selected fill inside the border.
        int stroke = Math.max(1, (int) density);
        setPadding(stroke, stroke, stroke, stroke);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke(stroke, INDICATOR_COLOR);
        frame.setCornerRadius(4 * density);
        setBackground(frame);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /**
     * Replaces the segments by one per title (a null title shows empty). The current tab is kept
     * when it still exists, else the first is current.
     */
    public void setTabData(String[] titles) {
        // Runs before the null check, so setTabData(null) leaves the strip empty and does not
        // change currentTab.
        removeAllViews();
        if (titles == null) return;
        for (int i = 0; i < titles.length; i++) {
            // Each iteration gets its own final copy, so every click handler reports its own index
            // and not the loop's last value.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i] == null ? "" : titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int horizontal = (int) (16 * density);
            tab.setPadding(horizontal, 0, horizontal, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tabEnabled) return;
                    // The highlight moves before onTabSelect runs, so the listener already sees
                    // the new tab as current.
                    if (position != currentTab) {
                        setCurrentTab(position);
                        if (onTabSelectListener != null) {
                            onTabSelectListener.onTabSelect(position);
                        }
                    } else if (onTabSelectListener != null) {
                        onTabSelectListener.onTabReselect(position);
                    }
                }
            });
            // Zero-width content with weight 1 in every segment splits the spare width equally;
            // MATCH_PARENT height fills the strip.
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // With 2 new titles and currentTab 3, the index drops to 0. An empty array also resets it
        // to 0, but no child exists to paint.
        if (currentTab >= titles.length) {
            currentTab = 0;
        }
        updateTabStyles();
    }

    public void setCurrentTab(int position) {
        // Out-of-range positions are ignored without calling the listener.
        if (position < 0 || position >= getChildCount()) return;
        currentTab = position;
        updateTabStyles();
    }

    /**
     * false: taps on the segments are ignored (the strip is shown dimmed).
     */
    public void setEnableTabLayout(boolean enable) {
        tabEnabled = enable;
        setAlpha(enable ? 1f : 0.5f);
    }

    private void updateTabStyles() {
        int count = getChildCount();
        // Slightly smaller than the frame's 4 dp corner, so the fill sits inside the rounded
        // border.
        float radius = 3 * density;
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : UNSELECTED_TEXT_COLOR);
            if (selected) {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(INDICATOR_COLOR);
                // The radii array lists top-left, top-right, bottom-right and bottom-left, each as
                // an x and y pair. With 3 tabs, tab 0 rounds only its left corners, tab 2 only its
                // right corners, and tab 1 stays square. A single tab rounds all four corners.
                float left = i == 0 ? radius : 0;
                float right = i == count - 1 ? radius : 0;
                fill.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
                tab.setBackground(fill);
            } else {
                tab.setBackground(null);
            }
            tab.setSelected(selected);
        }
    }
}
