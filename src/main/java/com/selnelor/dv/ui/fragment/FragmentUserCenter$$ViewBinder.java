/*
 * Sets FragmentUserCenter's recyclerUser field from the view with id recycler_user when
 * ButterKnife binds the fragment, and clears that field again in unbind.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;

public class FragmentUserCenter$$ViewBinder<T extends com.selnelor.dv.ui.fragment.FragmentUserCenter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails if the layout has no recycler_user, and the quoted field name is
    // used in that error.
    view = finder.findRequiredView(source, R.id.recycler_user, "field 'recyclerUser'");
    target.recyclerUser = finder.castView(view, R.id.recycler_user, "field 'recyclerUser'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerUser = null;
  }
}
