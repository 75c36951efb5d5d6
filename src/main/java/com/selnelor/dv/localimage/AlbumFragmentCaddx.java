/*
 * Hosts two album pages in a ViewPager under a two-segment tab bar and keeps them in step: picking
 * a tab moves the pager, and swiping the pager moves the tab. Each change also writes the shown
 * page into the static CameraParmeras.CURRENT_PAGES, and swipes also set CURRENT_PAGES_SUB, so
 * other code can read which album is showing. Views are found in onCreateView and wired up in
 * onViewCreated.
 */
package com.selnelor.dv.localimage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.adapter.AlbumPagerAdapter;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.ralrovo.widget.TabLayout.OnTabSelectListener;
import com.ralrovo.widget.TabLayout.SegmentTabLayout;

public class AlbumFragmentCaddx extends Fragment {
    public ViewPager mVpager;
    SegmentTabLayout ss_tab;
    private String[] mTitles = null;
    public AlbumPagerAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frg_album_caddx, container, false);
        ss_tab = inflate.findViewById(R.id.ss_tab);
        mVpager = inflate.findViewById(R.id.vpager);

        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two titles give the tab bar segments 0 and 1, matching the pager's two pages.
        mTitles = new String[]{getString(R.string.camcore_video), getString(R.string.camcore_hd_video)};
        adapter = new AlbumPagerAdapter(getChildFragmentManager(), getContext(), false);
        mVpager.setAdapter(adapter);
        ss_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mVpager.setCurrentItem(position);
                // CURRENT_PAGES holds the opposite of the tab index: tab 0 stores 1 and tab 1
                // stores 0.
                if (position == 1) {
                    CameraParmeras.CURRENT_PAGES = 0;
                } else {
                    CameraParmeras.CURRENT_PAGES = 1;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mVpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same reversed mapping as the tab listener, while CURRENT_PAGES_SUB
                // takes the page index itself. For example, swiping to page 1 stores CURRENT_PAGES
                // 0 and CURRENT_PAGES_SUB 1. A tab pick that changes the page also lands here
                // through setCurrentItem.
                if (position == 0) {
                    CameraParmeras.CURRENT_PAGES = 1;
                    CameraParmeras.CURRENT_PAGES_SUB = 0;
                } else {
                    CameraParmeras.CURRENT_PAGES = 0;
                    CameraParmeras.CURRENT_PAGES_SUB = 1;
                }
                // Moves the tab to match a swiped page; together with the tab listener this keeps
                // the tab and the page in step.
                ss_tab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ss_tab.setTabData(mTitles);
    }
}
