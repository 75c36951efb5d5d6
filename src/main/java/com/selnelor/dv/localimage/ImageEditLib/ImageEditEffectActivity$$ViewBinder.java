/*
 * Connects the effect screen's views to an ImageEditEffectActivity. bind looks up each required
 * view by id in the given source and casts it into its field. It also routes clicks on the cancel
 * and done icons to the target's onViewClicked. unbind clears the same five fields. onCreate binds
 * before init, so the GPUImageView and seek bar exist when init sets the filter and listener.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.yutupro.R;

public class ImageEditEffectActivity$$ViewBinder<T extends ImageEditEffectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    // The cover view is cast to the field's type, a GPUImageView, so the layout must declare that
    // view type under this id.
    target.mIvCover = finder.castView(finder.findRequiredView(source, com.callario.xtugo.R.id.iv_cover, "field 'mIvCover'"), com.callario.xtugo.R.id.iv_cover, "field 'mIvCover'");
    target.mSbSeekbar = finder.castView(finder.findRequiredView(source, com.callario.xtugo.R.id.sb_seekbar, "field 'mSbSeekbar'"), com.callario.xtugo.R.id.sb_seekbar, "field 'mSbSeekbar'");
    // One lookup serves both the field and the click listener, which is why the description names
    // both.
    view = finder.findRequiredView(source, com.callario.xtugo.R.id.iv_cancel, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = finder.castView(view, com.callario.xtugo.R.id.iv_cancel, "field 'mIvCancel'");
    // The debouncing listener filters rapid repeated clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = finder.findRequiredView(source, com.callario.xtugo.R.id.iv_done, "field 'mIvDone' and method 'onViewClicked'");
    target.mIvDone = finder.castView(view, com.callario.xtugo.R.id.iv_done, "field 'mIvDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mIvCover = null;
    target.mSbSeekbar = null;
    target.mIvCancel = null;
    target.mIvDone = null;
  }
}
