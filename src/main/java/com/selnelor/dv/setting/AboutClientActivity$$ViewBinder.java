/*
 * Connects three views in AboutClientActivity's layout to its logo and name fields. bind finds
 * each required id in the source, throwing if it is missing, and casts it to the field type,
 * naming the field in the error. unbind clears those three fields to null.
 */
package com.selnelor.dv.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class AboutClientActivity$$ViewBinder<T extends AboutClientActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.logoIconClient = finder.castView((View)finder.findRequiredView(source, R.id.logo_icon_client, "field 'logoIconClient'"), R.id.logo_icon_client, "field 'logoIconClient'");
    target.logoMainClient = finder.castView((View)finder.findRequiredView(source, R.id.logo_main_client, "field 'logoMainClient'"), R.id.logo_main_client, "field 'logoMainClient'");
    target.clientName = finder.castView((View)finder.findRequiredView(source, R.id.client_name, "field 'clientName'"), R.id.client_name, "field 'clientName'");
  }

  @Override
  public void unbind(T target) {
    target.logoIconClient = null;
    target.logoMainClient = null;
    target.clientName = null;
  }
}
