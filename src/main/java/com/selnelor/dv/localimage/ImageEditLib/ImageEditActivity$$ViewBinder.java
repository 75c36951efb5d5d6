/*
 * Binds the edit screen's toolbar, tab bar, photo view and action list to the activity's fields by
 * view id, and clears them again on unbind.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.yutupro.R;
import com.selnelor.dv.localimage.weight.SimpleTabLinearLayout;

import uk.co.senab.photoview.PhotoView;

public class ImageEditActivity$$ViewBinder<T extends ImageEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when an id is missing from the layout, so binding stops instead
        // of leaving a null field; castView then casts the view to the field's type.
        target.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mTab = finder.castView((View) finder.findRequiredView(source, com.callario.xtugo.R.id.tab, "field 'mTab'"), com.callario.xtugo.R.id.tab, "field 'mTab'");
        target.mPvCover = finder.castView((View) finder.findRequiredView(source, com.callario.xtugo.R.id.pv_cover, "field 'mPvCover'"), com.callario.xtugo.R.id.pv_cover, "field 'mPvCover'");
        target.mRlvAction = finder.castView((View) finder.findRequiredView(source, com.callario.xtugo.R.id.rlv_action, "field 'mRlvAction'"), com.callario.xtugo.R.id.rlv_action, "field 'mRlvAction'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the view references once the activity no longer needs them.
        target.mToolbar = null;
        target.mTab = null;
        target.mPvCover = null;
        target.mRlvAction = null;
    }
}
