/*
 * Puts the firmware send screen's views into its fields and sends its finish button's click back
 * to the screen. bind looks up each id in the source, checks the view's type with castView and
 * assigns it. A missing id or a wrong type makes findRequiredView or castView throw, with the
 * field named in the message. unbind sets the same eight fields back to null.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;

public class UpdateSendFirmActivity$$ViewBinder<T extends com.selnelor.dv.ui.UpdateSendFirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.icBack = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'"), R.id.ic_back, "field 'icBack'");
    target.centerLogo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'"), R.id.center_logo, "field 'centerLogo'");
    target.ivSave = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'"), R.id.iv_save, "field 'ivSave'");
    target.layoutTitle = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle'"), R.id.layout_title, "field 'layoutTitle'");
    // centerPoint is typed as a plain View, so no castView type check is done for it.
    target.centerPoint = (View) finder.findRequiredView(source, R.id.center_point, "field 'centerPoint'");
    target.sendingImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sending_image, "field 'sendingImage'"), R.id.sending_image, "field 'sendingImage'");
    target.sendingText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.sending_text, "field 'sendingText'"), R.id.sending_text, "field 'sendingText'");
    // The view found here is stored in updateFinish and also given the click listener, so the
    // field and the handler always refer to the same button.
    view = (View) finder.findRequiredView(source, R.id.update_finish, "field 'updateFinish' and method 'onViewClicked'");
    target.updateFinish = (Button) finder.castView(view, R.id.update_finish, "field 'updateFinish'");
    // DebouncingOnClickListener drops a click that follows the previous one too closely, so a
    // quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.icBack = null;
    target.centerLogo = null;
    target.ivSave = null;
    target.layoutTitle = null;
    target.centerPoint = null;
    target.sendingImage = null;
    target.sendingText = null;
    target.updateFinish = null;
  }
}
