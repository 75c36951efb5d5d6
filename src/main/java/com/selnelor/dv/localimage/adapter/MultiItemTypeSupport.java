/*
 * Maps each item to a view type, and each view type to the row layout inflated for it.
 */
package com.selnelor.dv.localimage.adapter;

public interface MultiItemTypeSupport<T> {

    int getLayoutId(int itemType);
    int getItemViewType(int position, T t);
}
