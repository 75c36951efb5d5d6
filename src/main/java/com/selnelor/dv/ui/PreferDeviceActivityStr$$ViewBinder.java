/*
 * Connects the four view fields of PreferDeviceActivityStr to views found by id in the inflated
 * layout through ButterKnife's finder, and clears them again on unbind.
 */
package com.selnelor.dv.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class PreferDeviceActivityStr$$ViewBinder<T extends PreferDeviceActivityStr> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each view is looked up as required and cast to the field's type; the "field '...'" string
	 * names the field in the error raised when the id is missing or the type does not match.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
		target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
		view = finder.findRequiredView(source, R.id.mode_set_tv, "field 'modeSetTv'");
		target.modeSetTv = finder.castView(view, R.id.mode_set_tv, "field 'modeSetTv'");
		view = finder.findRequiredView(source, R.id.device_set_tv, "field 'deviceSetTv'");
		target.deviceSetTv = finder.castView(view, R.id.device_set_tv, "field 'deviceSetTv'");
		view = finder.findRequiredView(source, R.id.recy_device, "field 'recyDevice'");
		target.recyDevice = finder.castView(view, R.id.recy_device, "field 'recyDevice'");
	}

	/**
	 * Nulls every bound field so the activity no longer holds view references after unbinding.
	 */
	@Override
	public void unbind(T target) {
		target.icBack = null;
		target.modeSetTv = null;
		target.deviceSetTv = null;
		target.recyDevice = null;
	}
}
