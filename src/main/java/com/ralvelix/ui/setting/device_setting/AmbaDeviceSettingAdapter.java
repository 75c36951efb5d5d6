/*
 * Draws each SettingItemModel as a row with a title, value text, a switch and a right arrow,
 * choosing which of these to show from the model's type. Taps on non-switch rows and switch
 * toggles are passed to listeners that the activity sets, using the holder's current adapter
 * position rather than the position it was bound with. The adapter keeps the list it is given
 * without copying it, so model changes appear once the owner calls notifyDataSetChanged.
 */
package com.ralvelix.ui.setting.device_setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AmbaDeviceSettingAdapter extends RecyclerView.Adapter<AmbaDeviceSettingAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<SettingItemModel> ItemList;

    private List<Integer> clickPositionlist;

    public AmbaDeviceSettingAdapter(Context context, ArrayList<SettingItemModel> ItemList) {
        mContext = context;
        this.ItemList = ItemList;
        clickPositionlist = new ArrayList<>();
    }

    /**
     * Receives the position of a tapped text or arrow row; while it is null, row taps are ignored.
     */
    public AmbaDeviceSettingAdapter.OnItemClickListener mOnItemClickListener;
    // 声明自定义的接口
    public interface OnItemClickListener {
        // 参数：被单击的View的位置
        void onItemClick( int position);
    }

    // 提供set方法，在activity中调用，以设置监听
    public void setOnItemClickListener(AmbaDeviceSettingAdapter.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * Receives the position and the new checked state of a toggled switch row.
     */
    public OnItemSwitchChangeListener mOnItemSwitchChangeListener;

    public void setOnItemSwitchChangeListener(OnItemSwitchChangeListener l) {
        mOnItemSwitchChangeListener = l;
    }

    public interface OnItemSwitchChangeListener {
        void onItemClick(int position, boolean open);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One row layout serves all three row types; onBindViewHolder shows or hides its views to
        // match the type.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.layout_dv_set_item, null);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SettingItemModel settingItem = ItemList.get(position);
        // Type 1 shows the title and arrow only, type 2 also shows the localized value text, and
        // any other type is drawn as a switch.
        if (settingItem.getType() == 1) {
            holder.ItemTitle.setText(settingItem.getCMDStr());
            holder.textViewValue.setVisibility(View.GONE);
            holder.switchButton.setVisibility(View.GONE);
            holder.RightArrow.setVisibility(View.VISIBLE);
        } else if (settingItem.getType() == 2) {
            holder.ItemTitle.setText(settingItem.getCMDStr());
            holder.switchButton.setVisibility(View.GONE);
            holder.RightArrow.setVisibility(View.VISIBLE);
            holder.textViewValue.setVisibility(View.VISIBLE);
            holder.textViewValue.setText(settingItem.getOutValue());
        } else {
            holder.ItemTitle.setText(settingItem.getCMDStr());
            holder.RightArrow.setVisibility(View.INVISIBLE);
            holder.textViewValue.setVisibility(View.GONE);
            holder.switchButton.setVisibility(View.VISIBLE);
            // Any value other than exactly "ON", such as "OFF", leaves the switch unchecked; a
            // null currentValue throws here.
            if (settingItem.getCurrentValue().equals("ON")) {
                holder.switchButton.setChecked(true);
            } else {
                holder.switchButton.setChecked(false);
            }

            // The position is read when the switch changes, not captured at bind time, so a row
            // that has moved since binding reports its current index. NO_POSITION, which means the
            // holder is not tied to an item, is skipped.
            holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if (mOnItemSwitchChangeListener != null) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mOnItemSwitchChangeListener.onItemClick(position, isChecked);
                        }
                    }
                }
            });
        }
        // Switch rows get no row click listener here, so tapping one only changes the switch.
        if (settingItem.getType() != 3) {
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickPositionlist.contains(holder.ItemTitle.getTag())) {
                        clickPositionlist.remove(new Integer(holder.getAdapterPosition()));
                    } else {
                        clickPositionlist.add(new Integer(holder.getAdapterPosition()));
                    }
                    // The type is checked again at tap time, against the item now at the holder's
                    // position.
                    if (ItemList.get(holder.getAdapterPosition()).getType() != 3) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return ItemList == null ? 0 : ItemList.size();
    }

    /**
     * Holds a row's views, which are found by ID once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewValue;
        private TextView ItemTitle;
        private RelativeLayout relativeLayout;
        private ImageView RightArrow;
        private SwitchButton switchButton;

        public MyViewHolder(View view) {
            super(view);
            ItemTitle = (TextView) view.findViewById(R.id.item_title_dv);
            textViewValue = (TextView) view.findViewById(R.id.item_value_text_dv);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.item_real_dv);
            switchButton = (SwitchButton) view.findViewById(R.id.item_wechat_switch_dv);
            RightArrow = (ImageView) view.findViewById(R.id.right_arrow_dv);
        }
    }
}
