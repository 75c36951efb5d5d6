/*
 * Connects the three views of an ImageEditObjAdapter row holder to their layout ids. bind looks up
 * each required view in the source, casts it to the field's type and assigns it. unbind nulls the
 * same three fields so the holder stops referencing the views.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class ImageEditObjAdapter$ViewHolder$$ViewBinder<T extends ImageEditObjAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the id is
    // missing from the inflated layout.
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'iv_bg'");
    target.iv_bg = (ImageView) finder.castView(view, R.id.iv_bg, "field 'iv_bg'");
    view = finder.findRequiredView(source, R.id.v_select_rect, "field 'v_select_rect'");
    target.v_select_rect = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  @Override
  public void unbind(T target) {
    target.iv_bg = null;
    target.v_select_rect = null;
    target.tv_title = null;
  }
}
