/*
 * Fills AlbumPreviewActivity's view fields from its layout and attaches its two click handlers,
 * then clears those fields on unbind. Each view is looked up as required, so a missing id fails at
 * bind time instead of leaving a null field.
 */
package com.selnelor.dv.localimage;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.yutupro.R;

public class AlbumPreviewActivity$$ViewBinder<T extends com.selnelor.dv.localimage.AlbumPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.callario.xtugo.R.id.vpager, "field 'mVpager'");
    target.mVpager = finder.castView(view, com.callario.xtugo.R.id.vpager, "field 'mVpager'");
    view = finder.findRequiredView(source, com.callario.xtugo.R.id.iv_delete, "field 'mIvDelete' and method 'onViewClicked'");
    target.mIvDelete = finder.castView(view, com.callario.xtugo.R.id.iv_delete, "field 'mIvDelete'");
    // The debouncing listener drops a tap that arrives right after another, so a quick double tap
    // does not open the delete dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The edit button is wired the same way and calls onImageEditClick.
    view = finder.findRequiredView(source, com.callario.xtugo.R.id.iv_edit, "field 'mIvEdit' and method 'onImageEditClick'");
    target.mIvEdit = finder.castView(view, com.callario.xtugo.R.id.iv_edit, "field 'mIvEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageEditClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to the bound views.
    target.mToolbar = null;
    target.mVpager = null;
    target.mIvDelete = null;
    target.mIvEdit = null;
  }
}
