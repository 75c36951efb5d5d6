/*
 * Connects three views in AboutCameraActivity's layout to its logo and name fields. bind looks up
 * each id in the source, throws if the view is absent, and casts it to the field's type, using the
 * quoted field name in the error text. unbind sets the same three fields back to null.
 */
package com.selnelor.dv.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class AboutCameraActivity$$ViewBinder<T extends AboutCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.logoIconCamera = finder.castView((View)finder.findRequiredView(source, R.id.logo_icon_camera, "field 'logoIconCamera'"), R.id.logo_icon_camera, "field 'logoIconCamera'");
    target.logoMainCamera = finder.castView((View)finder.findRequiredView(source, R.id.logo_main_camera, "field 'logoMainCamera'"), R.id.logo_main_camera, "field 'logoMainCamera'");
    target.aboutCameraName = finder.castView((View)finder.findRequiredView(source, R.id.about_camera_name, "field 'aboutCameraName'"), R.id.about_camera_name, "field 'aboutCameraName'");
  }

  @Override
  public void unbind(T target) {
    target.logoIconCamera = null;
    target.logoMainCamera = null;
    target.aboutCameraName = null;
  }
}
