/*
 * Binds each SettingItemModel into item_prefer_setting and places the row's value view through
 * putValueView, which PreferDvRecyAdapter also uses. A row's enabled state is read twice: at bind
 * time to set the alpha, and again at tap time. A row disabled after binding therefore ignores
 * taps even before it is redrawn.
 */
package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.util.ArrayList;

/**
 * Rows of the work mode's settings: the (translated) item name and, on the right, the row's own
 * value view (SettingItemModel.getView(), a TextView with the current value). A row whose
 * isEnableClick is false is dimmed and ignores taps.
 */
public class PreferRecyAdapter extends RecyclerView.Adapter<PreferRecyAdapter.MyViewHolder> {
    private final Context mContext;
    /**
     * Held by reference. getItemCount treats a null list as empty, so bind is never called on it.
     */
    private final ArrayList<SettingItemModel> ItemList;
    private OnItemClickListener mOnItemClickListener;

    public PreferRecyAdapter(Context context, ArrayList<SettingItemModel> ItemList) {
        mContext = context;
        this.ItemList = ItemList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_prefer_setting, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        SettingItemModel item = ItemList.get(position);
        holder.itemTitle.setText(item.getItemName());
        putValueView(holder.valueLayout, item.getView());
        boolean enable = item.isEnableClick();
        // Alpha 0.4 dims a disabled row. Both values are set on every bind because holders are
        // reused and would otherwise keep another row's alpha.
        holder.itemView.setAlpha(enable ? 1f : 0.4f);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (ItemList.get(adapterPosition).isEnableClick() && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    /**
     * Moves the row's value view into this holder's container (a view has one parent at a time).
     */
    static void putValueView(LinearLayout valueLayout, View view) {
        // The container is cleared first so a recycled holder never shows the previous row's value
        // view. A null view leaves the container empty.
        valueLayout.removeAllViews();
        if (view == null) {
            return;
        }
        // The value view may still sit in another holder's container. It is detached from there,
        // and that holder shows no value until it is bound again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        valueLayout.addView(view);
    }

    @Override
    public int getItemCount() {
        return ItemList == null ? 0 : ItemList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView itemTitle;
        final LinearLayout valueLayout;

        MyViewHolder(View view) {
            super(view);
            itemTitle = view.findViewById(R.id.item_prefer_title);
            valueLayout = view.findViewById(R.id.item_prefer_value);
        }
    }
}
