/*
 * Binds each SettingItemModel row into the shared item_prefer_setting layout and uses
 * PreferRecyAdapter.putValueView to move the row's own value view into the holder. The owner sets
 * the listeners through the two setters. Both click paths read the holder's adapter position at
 * the moment of the tap rather than the position it was bound at. A row that moved since binding
 * therefore reports its current index, and a row being removed reports nothing.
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
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;

/**
 * Rows of the camera's system settings, by SettingItemModel type: 1 an action (name only), 2 a
 * value (name and the row's value TextView), 3 a switch (name and the row's WeChatSwitchButton).
 * Tapping a type 3 row flips its switch and reports the new state through
 * OnItemSwitchChangeListener; tapping any other row reports OnItemClickListener.
 */
public class PreferDvRecyAdapter extends RecyclerView.Adapter<PreferDvRecyAdapter.MyViewHolder> {
    private final Context mContext;
    /**
     * The list is held by reference, so the owner changes it and notifies the adapter. A null list
     * gives zero rows, so bind is never reached for it.
     */
    private final ArrayList<SettingItemModel> ItemList;
    private OnItemClickListener mOnItemClickListener;
    private OnItemSwitchChangeListener mOnItemSwitchChangeListener;

    public PreferDvRecyAdapter(Context context, ArrayList<SettingItemModel> ItemList) {
        mContext = context;
        this.ItemList = ItemList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemSwitchChangeListener {
        void onItemClick(int position, boolean isChecked);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnItemSwitchChangeListener(OnItemSwitchChangeListener l) {
        mOnItemSwitchChangeListener = l;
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
        View valueView = item.getView();
        PreferRecyAdapter.putValueView(holder.valueLayout, valueView);
        // Both checks must pass before a switch listener is set. A type 3 row whose view is not a
        // WeChatSwitchButton gets no switch listener, and its taps go to OnItemClickListener
        // instead. The listener is replaced on every bind, so it always uses the holder it was
        // bound with.
        if (item.getType() == 3 && valueView instanceof WeChatSwitchButton) {
            ((WeChatSwitchButton) valueView).setOnCheckedChangeListener((view, isChecked) -> {
                // The position is looked up when the switch changes. NO_POSITION means the row is
                // being removed or is not laid out yet, and the change is then dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && mOnItemSwitchChangeListener != null) {
                    mOnItemSwitchChangeListener.onItemClick(adapterPosition, isChecked);
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is read again at the current position instead of reusing the bound item.
            // This way, a list changed since binding is matched to the row actually tapped.
            SettingItemModel clicked = ItemList.get(adapterPosition);
            if (clicked.getType() == 3 && clicked.getView() instanceof WeChatSwitchButton) {
                // The switch is not clickable by itself; the row flips it, and the switch's
                // listener above reports the new state.
                clicked.getView().performClick();
            } else if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(adapterPosition);
            }
        });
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
