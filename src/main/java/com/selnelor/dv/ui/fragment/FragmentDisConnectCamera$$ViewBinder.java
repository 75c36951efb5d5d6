/*
 * Wires the disconnected-camera guide layout into a FragmentDisConnectCamera. bind looks up five
 * required views by id and casts each into the target's field. It also gives the next and previous
 * buttons click listeners that both call target.onViewClicked, which tells the buttons apart by
 * view id. unbind sets the five fields back to null when ButterKnife.unbind runs in onDestroyView;
 * the listeners stay attached to the views.
 */
package com.selnelor.dv.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;

public class FragmentDisConnectCamera$$ViewBinder<T extends FragmentDisConnectCamera> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pic_top, "field 'picTop'");
        target.picTop = finder.castView(view, R.id.pic_top, "field 'picTop'");
        view = finder.findRequiredView(source, R.id.text_page_title, "field 'textPageTitle'");
        target.textPageTitle = finder.castView(view, R.id.text_page_title, "field 'textPageTitle'");
        view = finder.findRequiredView(source, R.id.text_page_step, "field 'textPageStep'");
        target.textPageStep = finder.castView(view, R.id.text_page_step, "field 'textPageStep'");
        view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onViewClicked'");
        target.nextBtn = finder.castView(view, R.id.next_btn, "field 'nextBtn'");
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a single tap moves the
        // guide by only one step.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.prevous_btn, "field 'prevousBtn' and method 'onViewClicked'");
        target.prevousBtn = finder.castView(view, R.id.prevous_btn, "field 'prevousBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override public void unbind(T target) {
        target.picTop = null;
        target.textPageTitle = null;
        target.textPageStep = null;
        target.nextBtn = null;
        target.prevousBtn = null;
    }
}
