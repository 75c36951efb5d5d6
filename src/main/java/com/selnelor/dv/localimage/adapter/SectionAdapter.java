package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that puts a header row in front of every run of consecutive items with the same title
 * ({@link SectionSupport#getTitle}). Adapter positions count the headers; data indexes do not:
 * {@link #getIndexForPosition(int)} maps one to the other. The header positions are worked out
 * again whenever the adapter is notified of a change, so callers change the list and notify as
 * usual.
 */
public abstract class SectionAdapter<T> extends MultiItemCommonAdapter<T> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private final SectionSupport<T> mSectionSupport;
    /** Adapter positions of the header rows, ascending. */
    private final List<Integer> mSectionPositions = new ArrayList<>();
    /** Title of each header row, same order as mSectionPositions. */
    private final List<String> mSectionTitles = new ArrayList<>();

    public SectionAdapter(Context context, List<T> datas, final int layoutId, final SectionSupport<T> sectionSupport) {
        super(context, datas, new MultiItemTypeSupport<T>() {
            @Override
            public int getLayoutId(int itemType) {
                return itemType == TYPE_SECTION ? sectionSupport.sectionHeaderLayoutId() : layoutId;
            }

            @Override
            public int getItemViewType(int position, T t) {
                return TYPE_ITEM;
            }
        });
        mSectionSupport = sectionSupport;
        findSections();
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                findSections();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                findSections();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                findSections();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                findSections();
            }
        });
    }

    private void findSections() {
        mSectionPositions.clear();
        mSectionTitles.clear();
        if (mDatas == null) {
            return;
        }
        String lastTitle = null;
        for (int i = 0; i < mDatas.size(); i++) {
            String title = mSectionSupport.getTitle(mDatas.get(i));
            if (i == 0 || !equalTitles(lastTitle, title)) {
                // Each header before it shifts this item's adapter position by one.
                mSectionPositions.add(i + mSectionPositions.size());
                mSectionTitles.add(title);
            }
            lastTitle = title;
        }
    }

    private static boolean equalTitles(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private int sectionIndexOf(int position) {
        return mSectionPositions.indexOf(position);
    }

    /**
     * @return the data index of the item shown at this adapter position (for a header row, the
     * index of the first item under it)
     */
    public int getIndexForPosition(int position) {
        int headers = 0;
        for (int sectionPosition : mSectionPositions) {
            if (sectionPosition < position) {
                headers++;
            } else {
                break;
            }
        }
        return position - headers;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionIndexOf(position) >= 0 ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return (mDatas == null ? 0 : mDatas.size()) + mSectionPositions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType == TYPE_ITEM) {
            int[] wh = getWH();
            if (wh != null) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params == null) {
                    params = new RecyclerView.LayoutParams(wh[0], wh[1]);
                } else {
                    params.width = wh[0];
                    params.height = wh[1];
                }
                holder.itemView.setLayoutParams(params);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = sectionIndexOf(position);
        if (section >= 0) {
            TextView title = holder.getView(mSectionSupport.sectionTitleTextViewId());
            title.setText(mSectionTitles.get(section));
            return;
        }
        super.onBindViewHolder(holder, getIndexForPosition(position));
    }

    /**
     * Header rows take the full width of a grid.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return sectionIndexOf(position) >= 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Width and height in pixels for item rows, or null to keep the layout's own size.
     */
    protected int[] getWH() {
        return null;
    }
}
