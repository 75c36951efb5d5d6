/*
 * Horizontal tab bar built from its own inflated children. After inflation it wraps each child in
 * an equal-width clickable container tagged with the child's id. Clicking a container selects the
 * tab whose view has that id. Selection marks one matching child selected and the rest unselected,
 * optionally notifying TabSelectListener. setEnabled stops touch delivery for the whole bar.
 */
package com.selnelor.dv.localimage.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleTabLinearLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Filled only by init after inflation, so setEnabled and the selection methods need the bar to
     * come from XML.
     */
    private List<View> mViews;
    private int mIndex;
    private TabSelectListener mListener;
    private boolean mEnable = true;

    public SimpleTabLinearLayout(Context context) {
        super(context);
    }

    public SimpleTabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEnable = enabled;
        for (View view : mViews) {
            view.setEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, touches are not passed to any child.
        if (mEnable) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * Children are copied first and then removed, because a view with a parent cannot be added to
     * a new container.
     */
    private void init() {
        mViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            mViews.add(view);
        }
        removeAllViews();
        for (View view : mViews) {
            LinearLayout container = new LinearLayout(getContext());
            // A width of 0 with weight 1 splits the bar equally, e.g. three tabs get a third each.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            container.setLayoutParams(params);
            container.addView(view);
            container.setClickable(true);
            container.setOnClickListener(this);
            container.setGravity(Gravity.CENTER);
            // The tag holds the child's id, which onClick reads back and setTabVisibility searches
            // for.
            container.setTag(view.getId());
            addView(container);
        }
    }

    public void setSelectTab(int id) {
        setSelectTab(id, true);
    }

    /**
     * Selects by position and notifies the listener for the match; an out-of-range index unselects
     * all.
     */
    public void setSelectTabForIndex(int index) {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            boolean select = index == i;
            if (select && mListener != null) {
                mListener.onTabSelect(view);
            }
            view.setSelected(select);
        }
    }

    public void setTabVisibility(int id, boolean show) {
        // This finds the container, so hiding it removes the whole tab slot.
        View view = findViewWithTag(id);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With callBack false the selection changes without notifying the listener.
     */
    public void setSelectTab(int id, boolean callBack) {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            boolean select = view != null && id == view.getId();
            if (select && mListener != null && callBack) {
                mListener.onTabSelect(view);
            }
            view.setSelected(select);
        }
    }

    public void setTabSelectListener (TabSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }


    public int getIndexForID(int id) {
        for (int i = 0; i < mViews.size(); i++) {
            View view = mViews.get(i);
            if (view != null && view.getId () == id) {
                return i;
            }
        }
        // An unknown id returns 0, the same as the first tab.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // v is the container, whose tag is the wrapped child's id.
        int id = (int) v.getTag();
        setSelectTab(id);
    }

    public interface TabSelectListener {
        void onTabSelect (View view);
    }
}
