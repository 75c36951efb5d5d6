package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

/**
 * RecyclerView holder for the album adapters: caches the views looked up by id and keeps the ids
 * whose views should report clicks (see CommonAdapter.onBindViewHolder).
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final HashSet<Integer> mClickViewIds = new HashSet<>();
    private final View mConvertView;
    private int mPosition;

    public ViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public static ViewHolder get(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    public void updatePosition(int position) {
        mPosition = position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Registers a view id whose clicks go to the adapter's CommonClickListener.
     */
    public ViewHolder addListener(int viewId) {
        mClickViewIds.add(viewId);
        return this;
    }

    public HashSet<Integer> getClickViewIds() {
        return mClickViewIds;
    }
}
