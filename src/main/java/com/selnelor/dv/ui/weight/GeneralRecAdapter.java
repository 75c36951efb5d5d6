/*
 * RecyclerView adapter for the popup option list, with room for one optional header and one
 * optional footer. Positions run header at 0, then the items, then the footer last. getItemCount,
 * getItemViewType and onBindViewHolder all share this mapping, and under a GridLayoutManager a
 * span lookup makes the header and footer fill a whole row. Row clicks go to the registered
 * OnItemSelectListener with the requested new state; the adapter never changes selection itself.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.model.GeneralPopupItemMode;

import java.util.ArrayList;
import java.util.Locale;

public class GeneralRecAdapter extends RecyclerView.Adapter<GeneralRecAdapter.MyViewHolder> {
    private ArrayList<GeneralPopupItemMode> ItemList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private int CurrentPostion;
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    /**
     * Three distinct view-type codes let onCreateViewHolder tell header, footer and normal rows
     * apart.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    public OnItemSelectListener mOnItemSelectListener;

    public GeneralRecAdapter(Context mContext, ArrayList<GeneralPopupItemMode> ItemList) {
        this.mContext = mContext;
        this.ItemList = ItemList;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the views passed to addHeaderView and addFooterView
        // instead of inflating a layout.
        if (viewType == TYPE_FOOTER)
            return new MyViewHolder(VIEW_FOOTER);
        if (viewType == TYPE_HEADER)
            return new MyViewHolder(VIEW_HEADER);
        return new MyViewHolder(getLayout(R.layout.general_pop_recycler_item));

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (isHeaderView(position) ||
                isFooterView(position))
            return;
        // Maps the adapter position to a list index, so with a header position 1 becomes 0. For
        // example, with a header, three items and a footer, positions 1, 2 and 3 bind items 0, 1
        // and 2.
        position = haveHeaderView() ? position - 1 : position;
        final GeneralPopupItemMode item = ItemList.get(position);
        // The label shows the item name after FileUtils.changeStr with the device language code,
        // while the raw name stays in the model.
        holder.ItemValue.setText(FileUtils.getInstance().changeStr(item.getItemName(), Locale.getDefault().getLanguage()));

        if (item.isSelect()) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check icon's space reserved.
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }


        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSelectListener != null) {
                    // Reports the holder's current adapter position and the opposite of the item's
                    // flag, so an already selected row reports false. The listener decides what to
                    // change.
                    mOnItemSelectListener.onItemSelect(holder.getAdapterPosition(), !item.isSelect());
                }
            }
        });


    }

    public interface OnItemSelectListener {
        void onItemSelect(int postion, boolean select);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, and the header and footer each add one. For example,
        // three items plus a footer gives 4.
        int count = ItemList == null ? 0 : ItemList.size();

        if (VIEW_FOOTER != null)
            count++;

        if (VIEW_HEADER != null)
            count++;


        return count;
    }


    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position))
            return TYPE_HEADER;

        if (isFooterView(position))
            return TYPE_FOOTER;

        return TYPE_NORMAL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {

            // Keeps only the first RecyclerView the adapter is attached to, then installs the grid
            // span lookup if that view uses a GridLayoutManager.
            if (mRecyclerView == null && mRecyclerView != recyclerView) {

                mRecyclerView = recyclerView;

            }

            ifGridLayoutManager();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView ItemValue;
        private ImageView ivSelect;
        private RelativeLayout relativeLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            ItemValue = itemView.findViewById(R.id.item_recy_itemname);
            ivSelect = itemView.findViewById(R.id.src_checked);
            relativeLayout = itemView.findViewById(R.id.item_relat);
        }
    }

    private View getLayout(int layout) {
        // Inflating with a null parent drops the root layout parameters of the item XML.
        return LayoutInflater.from(mContext).inflate(layout, null);
    }

    public void addHeaderView(View headerView) {
        if (haveHeaderView()) {
            // Only one header is allowed; a second call throws instead of replacing it.
            throw new IllegalStateException("hearview has already exists!");
        } else {
            //避免出现宽度自适应
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
            VIEW_HEADER = headerView;
            ifGridLayoutManager();
            // The header takes position 0, so the insert is reported there once the field is set.
            notifyItemInserted(0);
        }
    }


    public void addFooterView(View footerView) {
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            VIEW_FOOTER = footerView;
            ifGridLayoutManager();
            // Setting the field first makes getItemCount include the footer, so getItemCount() - 1
            // is its position. With three items and no header, that is 3.
            notifyItemInserted(getItemCount() - 1);
        }
    }


    private void ifGridLayoutManager() {

        // Before attachment there is no layout manager to adjust, and onAttachedToRecyclerView
        // calls this again.
        if (mRecyclerView == null) return;

        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Header and footer span every column, while ordinary items take one cell.
                    return (isHeaderView(position) || isFooterView(position)) ? gridManager.getSpanCount() : 1;
                }

            });
        }
    }


    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    public boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    private boolean isFooterView(int position) {
        // This depends on getItemCount, so the footer is always the final position whether or not
        // a header exists.
        return haveFooterView() && position == getItemCount() - 1;
    }


}
