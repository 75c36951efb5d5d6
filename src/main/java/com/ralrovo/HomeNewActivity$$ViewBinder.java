/*
 * Binds the home activity's views for ButterKnife. bind looks up each required view by resource id
 * in the source and casts it into the matching field on the target. For the eight clickable views
 * it also attaches a DebouncingOnClickListener that forwards the click to the target's
 * onViewClicked. unbind clears the same seventeen fields so the activity no longer holds the
 * views. bind must run before any of these fields is read. The quoted text passed with each id
 * names the field, and the click method where one is wired, for the error raised when an id cannot
 * be found.
 */
package com.ralrovo;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.weight.BottomButtomItem;

/**
 * Generic over T so the same binder serves HomeNewActivity and any subclass. The fields are
 * assigned directly from this class, so they must stay non-private in the activity.
 */
public class HomeNewActivity$$ViewBinder<T extends HomeNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view by id, then casts it to the declared type of the field it is
    // assigned to. The quoted text only names that field in the failure message.
    view = finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
    target.titleLayout = finder.castView(view, R.id.layout_title, "field 'titleLayout'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    // The description names both the field and onViewClicked because this one view feeds both. The
    // same view object then receives the listener.
    view = finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
    target.bottomCamera = finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
    // DebouncingOnClickListener ignores a click that comes while an earlier one is still being
    // handled, so a double tap reaches onViewClicked once. All eight listeners call the same
    // method.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            // The clicked view is passed through, so onViewClicked can tell the eight sources
            // apart by id.
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
    target.bottomVideo = finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
    target.bottomPhoto = finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
    target.bottomUser = finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    // Views without a click binding are only found and cast.
    view = finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'");
    target.bottomLinear = finder.castView(view, R.id.bottom_linear, "field 'bottomLinear'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.iv_upgrade, "field 'iv_upgrade'");
    target.iv_upgrade = finder.castView(view, R.id.iv_upgrade, "field 'iv_upgrade'");
    view = finder.findRequiredView(source, R.id.iv_video_cut, "field 'iv_video_cut' and method 'onViewClicked'");
    target.iv_video_cut = finder.castView(view, R.id.iv_video_cut, "field 'iv_video_cut'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'");
    target.framelayout = finder.castView(view, R.id.framelayout, "field 'framelayout'");
    view = finder.findRequiredView(source, R.id.remote_live_in, "field 'remote_live_in' and method 'onViewClicked'");
    target.remote_live_in = finder.castView(view, R.id.remote_live_in, "field 'remote_live_in'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'");
    target.bottomRela = finder.castView(view, R.id.bottom_rela, "field 'bottomRela'");
    view = finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles' and method 'onViewClicked'");
    target.deleteFiles = finder.castView(view, R.id.delete_files, "field 'deleteFiles'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles' and method 'onViewClicked'");
    target.selectAllFiles = finder.castView(view, R.id.select_all_files, "field 'selectAllFiles'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onViewClicked(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'");
    target.selectFilesLayout = finder.castView(view, R.id.select_files_layout, "field 'selectFilesLayout'");
  }

  /**
   * Only the fields are cleared. Listeners set in bind stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.titleLayout = null;
    target.icBack = null;
    target.centerLogo = null;
    target.bottomCamera = null;
    target.bottomVideo = null;
    target.bottomPhoto = null;
    target.bottomUser = null;
    target.bottomLinear = null;
    target.ivSave = null;
    target.iv_upgrade = null;
    target.iv_video_cut = null;
    target.framelayout = null;
    target.remote_live_in = null;
    target.bottomRela = null;
    target.deleteFiles = null;
    target.selectAllFiles = null;
    target.selectFilesLayout = null;
  }
}
