/*
 * Connects the four view fields of PreferModelActivityStr to views found by id in the inflated
 * layout, with the list bound to amba_work_recy_model, and clears them on unbind.
 */
package com.selnelor.dv.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class PreferModelActivityStr$$ViewBinder<T extends PreferModelActivityStr> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each required view is found and cast to the field's type; the "field '...'" string names the
	 * field in the error raised when the id is missing or mismatched.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ic_back, "field 'icBack'");
		target.icBack = finder.castView(view, R.id.ic_back, "field 'icBack'");
		view = finder.findRequiredView(source, R.id.mode_set_tv, "field 'modeSetTv'");
		target.modeSetTv = finder.castView(view, R.id.mode_set_tv, "field 'modeSetTv'");
		view = finder.findRequiredView(source, R.id.amba_work_recy_model, "field 'recyModel'");
		target.recyModel = finder.castView(view, R.id.amba_work_recy_model, "field 'recyModel'");
		view = finder.findRequiredView(source, R.id.device_set_tv, "field 'deviceSetTv'");
		target.deviceSetTv = finder.castView(view, R.id.device_set_tv, "field 'deviceSetTv'");
	}

	/**
	 * Nulls all four fields so the activity keeps no view references after unbinding.
	 */
	@Override
	public void unbind(T target) {
		target.icBack = null;
		target.modeSetTv = null;
		target.recyModel = null;
		target.deviceSetTv = null;
	}
}
