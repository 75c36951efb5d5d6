/*
 * Copies the toolbar and recycler view of the device settings screen from the inflated layout into
 * the activity's fields, and sets both back to null on unbind. Each field is found with
 * findRequiredView, which carries a field description for its error message, and then cast to the
 * field's declared type with castView.
 */
package com.ralrovo.ui.setting;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class SSDeviceSettingActivity$$ViewBinder <T extends SSDeviceSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ss_device_setting_tool, "field 'ss_device_setting_tool'");
    target.ss_device_setting_tool = finder.castView(view, R.id.ss_device_setting_tool, "field 'ss_device_setting_tool'");
    view = finder.findRequiredView(source, R.id.ss_device_setting_recycle, "field 'ss_device_setting_recycle'");
    target.ss_device_setting_recycle = finder.castView(view, R.id.ss_device_setting_recycle, "field 'ss_device_setting_recycle'");
  }

  @Override
  public void unbind(T target) {
    target.ss_device_setting_tool = null;
    target.ss_device_setting_recycle = null;
  }
}
