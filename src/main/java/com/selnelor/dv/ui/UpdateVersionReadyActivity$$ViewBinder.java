/*
 * Puts the update-ready screen's views into its fields and sends clicks on both of its buttons to
 * the screen's single onViewClicked(View) method. bind looks up each id in the source and checks
 * its type with castView, so a missing id or a view of another type throws, with the field named
 * in the message. unbind sets all eight fields back to null.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;

public class UpdateVersionReadyActivity$$ViewBinder<T extends com.selnelor.dv.ui.UpdateVersionReadyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.icBack = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'"), R.id.ic_back, "field 'icBack'");
    target.centerLogo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'"), R.id.center_logo, "field 'centerLogo'");
    target.ivSave = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'"), R.id.iv_save, "field 'ivSave'");
    target.layoutTitle = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle'"), R.id.layout_title, "field 'layoutTitle'");
    // Here center_point is cast to VideoView, so this screen's layout must hold a VideoView under
    // that id, whereas the send screen keeps the same id as a plain View.
    target.centerPoint = (VideoView) finder.castView((View) finder.findRequiredView(source, R.id.center_point, "field 'centerPoint'"), R.id.center_point, "field 'centerPoint'");
    target.updateFirmVersionText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.update_firm_version_text, "field 'updateFirmVersionText'"), R.id.update_firm_version_text, "field 'updateFirmVersionText'");
    view = (View) finder.findRequiredView(source, R.id.send_firm, "field 'sendFirm' and method 'onViewClicked'");
    target.sendFirm = (Button) finder.castView(view, R.id.send_firm, "field 'sendFirm'");
    // Both buttons call the same onViewClicked and pass in the clicked view, which the screen
    // tells apart by id. The debouncing listener drops a second click that arrives too soon after
    // the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // view is reused for the cancel button once the send button already has its listener.
    view = (View) finder.findRequiredView(source, R.id.send_firm_cancel, "field 'sendFirmCancel' and method 'onViewClicked'");
    target.sendFirmCancel = (Button) finder.castView(view, R.id.send_firm_cancel, "field 'sendFirmCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.icBack = null;
    target.centerLogo = null;
    target.ivSave = null;
    target.layoutTitle = null;
    target.centerPoint = null;
    target.updateFirmVersionText = null;
    target.sendFirm = null;
    target.sendFirmCancel = null;
  }
}
