/*
 * Copies seven views from an inflated layout into a SSRemoteSSFragment's package-visible fields,
 * and clears them again later. bind looks up each view by resource id through the ButterKnife
 * Finder and casts it to the field's type. unbind sets the same seven fields back to null, so the
 * fragment stops holding the old view tree. bind has to run before the fragment reads any of these
 * fields, and the fragment calls it at the start of initFragmentView.
 */
package com.ralrovo.ui.playback;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SSRemoteSSFragment$$ViewBinder<T extends SSRemoteSSFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required. The quoted field description is the text ButterKnife puts in the
    // error it raises when the id is absent or the cast fails, so a layout lacking one of these
    // ids fails here rather than later with a null field.
    view = finder.findRequiredView(source, R.id.ss_remote_recycle, "field 'ss_remote_recycle'");
    target.ss_remote_recycle = (RecyclerView) finder.castView(view, R.id.ss_remote_recycle, "field 'ss_remote_recycle'");
    view = finder.findRequiredView(source, R.id.ss_remote_refresh, "field 'ss_remote_refresh'");
    target.ss_remote_refresh = (SmartRefreshLayout) finder.castView(view, R.id.ss_remote_refresh, "field 'ss_remote_refresh'");
    view = finder.findRequiredView(source, R.id.ss_remote_no_data, "field 'ss_remote_no_data'");
    target.ss_remote_no_data = (TextView) finder.castView(view, R.id.ss_remote_no_data, "field 'ss_remote_no_data'");
    view = finder.findRequiredView(source, R.id.layout_ss_playback_select_mode_button, "field 'layout_ss_playback_select_mode_button'");
    target.layout_ss_playback_select_mode_button = (LinearLayout) finder.castView(view, R.id.layout_ss_playback_select_mode_button, "field 'layout_ss_playback_select_mode_button'");
    view = finder.findRequiredView(source, R.id.ss_select_mode_button_all_select, "field 'ss_select_mode_button_all_select'");
    target.ss_select_mode_button_all_select = (Button) finder.castView(view, R.id.ss_select_mode_button_all_select, "field 'ss_select_mode_button_all_select'");
    view = finder.findRequiredView(source, R.id.ss_select_mode_button_delete, "field 'ss_select_mode_button_delete'");
    target.ss_select_mode_button_delete = (Button) finder.castView(view, R.id.ss_select_mode_button_delete, "field 'ss_select_mode_button_delete'");
    view = finder.findRequiredView(source, R.id.ss_select_mode_button_download, "field 'ss_select_mode_button_download'");
    target.ss_select_mode_button_download = (Button) finder.castView(view, R.id.ss_select_mode_button_download, "field 'ss_select_mode_button_download'");
  }

  @Override
  public void unbind(T target) {
    // These are the same seven fields that bind fills. A field added to bind needs a matching line
    // here.
    target.ss_remote_recycle = null;
    target.ss_remote_refresh = null;
    target.ss_remote_no_data = null;
    target.layout_ss_playback_select_mode_button = null;
    target.ss_select_mode_button_all_select = null;
    target.ss_select_mode_button_delete = null;
    target.ss_select_mode_button_download = null;
  }
}
