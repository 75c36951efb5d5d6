/*
 * Feeds a ViewPager2 one page per tab string, each a new SSRemoteSSFragment built with that
 * string, so the page count always equals the array length.
 */
package com.ralrovo.ui.playback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ScreenSlidePagerAdapter extends FragmentStateAdapter {
    private String[] tabs;

    public ScreenSlidePagerAdapter(FragmentActivity fa, String[] tabs) {
        super(fa);
        this.tabs = tabs;
    }

    @Override
    public Fragment createFragment(int position) {
        return new SSRemoteSSFragment(tabs[position]);
    }

    @Override
    public int getItemCount() {
        return tabs.length;
    }
}
