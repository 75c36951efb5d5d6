/*
 * Binds three views from the playback screen's layout to the activity's fields: the toolbar, the
 * segment tab bar and the view pager. bind looks up each required view by id and casts it to the
 * field's type, and unbind nulls the same three fields.
 */
package com.ralrovo.ui.playback;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.ralrovo.widget.TabLayout.SegmentTabLayout;

public class SSPlaybackActivity$$ViewBinder<T extends SSPlaybackActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The label passed with each lookup and cast names the field, so a missing view or a wrong
        // type can be traced to it.
        View view;
        view = finder.findRequiredView(source, R.id.ss_playback_tool, "field 'ss_playback_tool'");
        target.ss_playback_tool = (Toolbar) finder.castView(view, R.id.ss_playback_tool, "field 'ss_playback_tool'");
        view = finder.findRequiredView(source, R.id.ss_playback_tab, "field 'ss_playback_tab'");
        target.ss_playback_tab = (SegmentTabLayout) finder.castView(view, R.id.ss_playback_tab, "field 'ss_playback_tab'");
        view = finder.findRequiredView(source, R.id.ss_playback_view_pager, "field 'ss_playback_view_pager'");
        target.ss_playback_view_pager = (ViewPager2) finder.castView(view, R.id.ss_playback_view_pager, "field 'ss_playback_view_pager'");
    }

    /**
     * Nulls exactly the fields that bind set.
     */
    @Override public void unbind(T target) {
        target.ss_playback_tool = null;
        target.ss_playback_tab = null;
        target.ss_playback_view_pager = null;
    }
}
