/*
 * Connects the clip screen's views to an ImageEditClipActivity. bind looks up each required view
 * by id in the given source and casts it into the matching field. It also routes clicks on the
 * cancel and done icons to the target's onViewClicked. unbind clears the same five fields. The
 * activity calls ButterKnife.bind right after setContentView, so these fields are set before
 * iniView reads them.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.yutupro.R;

public class ImageEditClipActivity$$ViewBinder<T extends ImageEditClipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the layout, so
    // a renamed id shows up as a bind-time error.
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mUcvCover = finder.castView(finder.findRequiredView(source, com.callario.xtugo.R.id.ucv_cover, "field 'mUcvCover'"), com.callario.xtugo.R.id.ucv_cover, "field 'mUcvCover'");
    target.mTvSize = finder.castView(finder.findRequiredView(source, com.callario.xtugo.R.id.tv_size, "field 'mTvSize'"), com.callario.xtugo.R.id.tv_size, "field 'mTvSize'");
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
    target.mUcvCover = null;
    target.mTvSize = null;
    target.mIvCancel = null;
    target.mIvDone = null;
  }
}
