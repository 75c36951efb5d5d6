/*
 * Wires the nine views of ConnectCameraActivity to its package-private fields. bind looks up each
 * view id in the source and casts the view into the matching field, and unbind clears the same
 * fields. bind must run before the activity touches any of these fields, which is why the activity
 * calls ButterKnife.bind right after setContentView.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class ConnectCameraActivity$$ViewBinder<T extends ConnectCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source, and the quoted field text is
    // what the error names; castView likewise reports a view of the wrong type.
    view = finder.findRequiredView(source, R.id.camera_name, "field 'cameraName'");
    target.cameraName = (TextView) finder.castView(view, R.id.camera_name, "field 'cameraName'");
    view = finder.findRequiredView(source, R.id.camera_img_tan, "field 'cameraImgTan'");
    target.cameraImgTan = (ImageView) finder.castView(view, R.id.camera_img_tan, "field 'cameraImgTan'");
    view = finder.findRequiredView(source, R.id.connect_camera_btn, "field 'connectCameraBtn'");
    target.connectCameraBtn = (Button) finder.castView(view, R.id.connect_camera_btn, "field 'connectCameraBtn'");
    view = finder.findRequiredView(source, R.id.camera_name_psd, "field 'cameraNamePsd'");
    target.cameraNamePsd = (TextView) finder.castView(view, R.id.camera_name_psd, "field 'cameraNamePsd'");
    view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
    target.icBack = (ImageView) finder.castView(view, R.id.ic_back, "field 'icBack'");
    view = finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'");
    target.centerLogo = (ImageView) finder.castView(view, R.id.center_logo, "field 'centerLogo'");
    view = finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'");
    target.ivSave = (ImageView) finder.castView(view, R.id.iv_save, "field 'ivSave'");
    view = finder.findRequiredView(source, R.id.camera_img, "field 'cameraImg'");
    target.cameraImg = (ImageView) finder.castView(view, R.id.camera_img, "field 'cameraImg'");
    view = finder.findRequiredView(source, R.id.tips_no_connect, "field 'tipsNoConnect'");
    target.tipsNoConnect = (TextView) finder.castView(view, R.id.tips_no_connect, "field 'tipsNoConnect'");
  }

  @Override public void unbind(T target) {
    // Clearing every field drops the activity's references to the views after unbinding, so this
    // list must match the fields that bind sets.
    target.cameraName = null;
    target.cameraImgTan = null;
    target.connectCameraBtn = null;
    target.cameraNamePsd = null;
    target.icBack = null;
    target.centerLogo = null;
    target.ivSave = null;
    target.cameraImg = null;
    target.tipsNoConnect = null;
  }
}
