/*
 * Binds HomeActivity's view fields to the views in its layout, and releases them again, through
 * ButterKnife's ViewBinder contract. bind looks up each id in source with the finder and casts the
 * result to the field's type. It also wires the four bottom tabs to the activity's onViewClicked.
 * unbind nulls the same seventeen fields so the activity no longer refers to those views.
 */
package com.selnelor.dv.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.weight.BottomButtomItem;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView reports an id missing from source as an error that names the field.
        // castView uses the same description if the view found has the wrong type.
        target.titleLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_title, "field 'titleLayout'"), R.id.layout_title, "field 'titleLayout'");
        target.icBack = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ic_back, "field 'icBack'"), R.id.ic_back, "field 'icBack'");
        target.centerLogo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.center_logo, "field 'centerLogo'"), R.id.center_logo, "field 'centerLogo'");
        // Each bottom tab is looked up once into view, so that one View both fills the field and
        // receives the click listener. The description names both the field and the method for the
        // error text.
        View view = (View) finder.findRequiredView(source, R.id.bottom_camera, "field 'bottomCamera' and method 'onViewClicked'");
        target.bottomCamera = (BottomButtomItem) finder.castView(view, R.id.bottom_camera, "field 'bottomCamera'");
        // DebouncingOnClickListener drops a click that arrives right after another one, so a fast
        // double tap reaches onViewClicked once. All four tabs share that single handler, which
        // tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Reassigning view only points at the next tab; the listener already attached to the
        // camera tab's view stays on it.
        view = (View) finder.findRequiredView(source, R.id.bottom_video, "field 'bottomVideo' and method 'onViewClicked'");
        target.bottomVideo = (BottomButtomItem) finder.castView(view, R.id.bottom_video, "field 'bottomVideo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.bottom_photo, "field 'bottomPhoto' and method 'onViewClicked'");
        target.bottomPhoto = (BottomButtomItem) finder.castView(view, R.id.bottom_photo, "field 'bottomPhoto'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.bottom_user, "field 'bottomUser' and method 'onViewClicked'");
        target.bottomUser = (BottomButtomItem) finder.castView(view, R.id.bottom_user, "field 'bottomUser'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The remaining views get no listener here. HomeActivity wires remote_live_in,
        // iv_video_cut, deleteFiles, selectAllFiles, ivSave and iv_upgrade itself in code.
        target.bottomLinear = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.bottom_linear, "field 'bottomLinear'"), R.id.bottom_linear, "field 'bottomLinear'");
        target.ivSave = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_save, "field 'ivSave'"), R.id.iv_save, "field 'ivSave'");
        target.iv_upgrade = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_upgrade, "field 'iv_upgrade'"), R.id.iv_upgrade, "field 'iv_upgrade'");
        target.iv_video_cut = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_video_cut, "field 'iv_video_cut'"), R.id.iv_video_cut, "field 'iv_video_cut'");
        target.framelayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.framelayout, "field 'framelayout'"), R.id.framelayout, "field 'framelayout'");
        target.remote_live_in = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.remote_live_in, "field 'remote_live_in'"), R.id.remote_live_in, "field 'remote_live_in'");
        target.bottomRela = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.bottom_rela, "field 'bottomRela'"), R.id.bottom_rela, "field 'bottomRela'");
        target.deleteFiles = (Button) finder.castView((View) finder.findRequiredView(source, R.id.delete_files, "field 'deleteFiles'"), R.id.delete_files, "field 'deleteFiles'");
        target.selectAllFiles = (Button) finder.castView((View) finder.findRequiredView(source, R.id.select_all_files, "field 'selectAllFiles'"), R.id.select_all_files, "field 'selectAllFiles'");
        target.selectFilesLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.select_files_layout, "field 'selectFilesLayout'"), R.id.select_files_layout, "field 'selectFilesLayout'");
    }

    /**
     * Only the fields are cleared; the click listeners set in bind remain on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.titleLayout = null;
        target.icBack = null;
        target.centerLogo = null;
        target.bottomCamera = null;
        target.bottomVideo = null;
        target.bottomPhoto = null;
        target.bottomUser = null;
        target.bottomLinear = null;
        target.ivSave = null;
        target.iv_upgrade = null;
        target.iv_video_cut = null;
        target.framelayout = null;
        target.remote_live_in = null;
        target.bottomRela = null;
        target.deleteFiles = null;
        target.selectAllFiles = null;
        target.selectFilesLayout = null;
    }
}
