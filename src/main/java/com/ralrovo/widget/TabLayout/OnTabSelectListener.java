package com.ralrovo.widget.TabLayout;

/**
 * Taps on a {@link SegmentTabLayout}: a new tab chosen, or the current tab tapped again.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
