/*
 * A RecyclerView adapter that draws each setting item in one of three row layouts, chosen by the
 * item's SettingItemType. SELECT rows show a value and report taps. SWITCH rows show an ON/OFF
 * toggle and report flips made by the user. CLICK rows report taps only. getItemViewType returns
 * the type's ordinal, onCreateViewHolder maps it back to a layout and holder class, and
 * onBindViewHolder branches on that holder class. A switch flip writes the new value into the
 * shared list before the listener is told.
 */
package com.ralrovo.ui.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.ralrovo.bean.SSettingItemBean;
import com.ralrovo.data.SSFileUtils;

import java.util.List;

/**
 * desc   : 设置适配器
 */
public class SettingRecycleAdapter extends RecyclerView.Adapter<SettingRecycleAdapter.ViewHolder> {
    public static final String TAG = "SettingRecycleAdapter";
    private List<SSettingItemBean> settingList;//设置项目列表
    private OnSettingItemClickListener onSettingItemClickListener;

    /**
     * Returns true as soon as any item's value contains "P120", e.g. "1080P120". A null or empty
     * list gives false.
     */
    public boolean is120p() {
        if (settingList == null) {
            return false;
        }
        for (SSettingItemBean bean: settingList
             ) {

            if (bean.getItemValue() != null && bean.getItemValue().contains("P120")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新全部的适配器列表
     *
     * @param settingList
     */
    public void updateSettingList(List<SSettingItemBean> settingList) {
        // The list is kept by reference, so switch flips written by this adapter are visible to
        // whoever owns the list.
        this.settingList = settingList;
        notifyDataSetChanged();
    }

    /**
     * 刷新某个具体的item
     *
     * @param position 被刷新的item的index
     */
    public void updateItem(int position) {
        // Use this after changing a single item in place. position is the adapter index of that
        // item.
        notifyItemChanged(position);
    }

    /**
     * Both getItemViewType and onCreateViewHolder use ordinal(), so view-type ids stay consistent
     * as long as both sides keep using this enum.
     */
    public enum SettingItemType {
        SELECT, SWITCH, CLICK
    }

    public interface OnSettingItemClickListener {
        /**
         * 选择某个item项
         *
         * @param type
         * @param itemName
         */
        void onItemClick(SettingItemType type, String itemName);

        /**
         * 切换某个开关
         *
         * @param itemName
         * @param index
         * @param isOpen
         */
        void onItemSwitch(String itemName, int index, boolean isOpen);

    }

    public SettingRecycleAdapter(List<SSettingItemBean> settingList, OnSettingItemClickListener onSettingItemClickListener) {
        this.settingList = settingList;
        this.onSettingItemClickListener = onSettingItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        // Any view type other than SELECT or SWITCH falls through to the CLICK layout.
        if (viewType == SettingItemType.SELECT.ordinal()) {
            View view = inflater.inflate(R.layout.layout_ss_setting_item_select, parent, false);
            viewHolder = new SelectViewHolder(view);
        } else if (viewType == SettingItemType.SWITCH.ordinal()) {
            View view = inflater.inflate(R.layout.layout_ss_setting_item_switch, parent, false);
            viewHolder = new SwitchViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_ss_setting_item_click, parent, false);
            viewHolder = new ClickViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SSettingItemBean item = settingList.get(position);
        holder.ss_setting_item_name.setText(SSFileUtils.getInstance().changeStr(item.getItemName()));
        if (holder instanceof ClickViewHolder) {
            ClickViewHolder clickViewHolder = (ClickViewHolder) holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type check keeps a tap from being reported when the item's type does not
                    // match the holder built for it.
                    if (onSettingItemClickListener != null && item.getType() == SettingItemType.CLICK) {
                        onSettingItemClickListener.onItemClick(item.getType(), item.getItemName());
                    }
                }
            });
        } else if (holder instanceof SelectViewHolder) {
            SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
            selectViewHolder.ss_setting_item_value.setText(SSFileUtils.getInstance().changeStr(item.getItemValue()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSettingItemClickListener != null && item.getType() == SettingItemType.SELECT) {
                        onSettingItemClickListener.onItemClick(item.getType(), item.getItemName());
                    }
                }
            });
        } else if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            // Only the exact string "ON" checks the switch. null, "OFF" and "on" all leave it
            // unchecked.
            boolean flag = "ON".equals(item.getItemValue()) ? true : false;
            switchViewHolder.ss_setting_item_switch.setChecked(flag);
            // On a recycled row, the setChecked call above can fire the listener left over from
            // the row's previous binding. The isPressed check below filters those calls out before
            // this new listener replaces the old one.
            switchViewHolder.ss_setting_item_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only changes made by touch get through. Programmatic setChecked calls, such
                    // as the one during binding, are ignored here.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (onSettingItemClickListener != null && item.getType() == SettingItemType.SWITCH) {
                        // The adapter writes "ON" or "OFF" into the list before notifying, so a
                        // later rebind shows the new state. position is the index captured when
                        // the row was bound.
                        settingList.get(position).setItemValue(isChecked ? "ON" : "OFF");
                        onSettingItemClickListener.onItemSwitch(item.getItemName(), position, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Every row layout must contain ss_setting_item_name, because this base holder looks it up for
     * all three types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ss_setting_item_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ss_setting_item_name = itemView.findViewById(R.id.ss_setting_item_name);
        }
    }

    /**
     * 选项类
     */
    public static class SelectViewHolder extends ViewHolder {

        public TextView ss_setting_item_value;

        public SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            ss_setting_item_value = itemView.findViewById(R.id.ss_setting_item_value);
        }
    }

    /**
     * 开关类
     */
    public static class SwitchViewHolder extends ViewHolder {

        public SwitchCompat ss_setting_item_switch;

        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            ss_setting_item_switch = itemView.findViewById(R.id.ss_setting_item_switch);
        }
    }

    /**
     * 点击类
     */
    public static class ClickViewHolder extends ViewHolder {

        public ClickViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Returns the enum ordinal, e.g. 1 for SWITCH, which onCreateViewHolder compares against.
     */
    @Override
    public int getItemViewType(int position) {
        SettingItemType type = settingList.get(position).getType();
        return type.ordinal();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return settingList == null ? 0 : settingList.size();
    }

}
