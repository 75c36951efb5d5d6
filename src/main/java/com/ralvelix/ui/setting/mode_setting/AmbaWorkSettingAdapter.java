/*
 * RecyclerView adapter that renders each SettingItemModel as a row titled with its command string
 * and forwards taps to an OnItemClickListener. The item type sets the row: type 1 hides the value
 * text, type 2 shows the arrow and the display value, and other types hide the arrow. Taps on type
 * 3 rows are not forwarded. The adapter reads the list reference it was given, so changes to that
 * list show after notifyDataSetChanged.
 */
package com.ralvelix.ui.setting.mode_setting;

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

import java.util.ArrayList;
import java.util.List;

public class AmbaWorkSettingAdapter extends RecyclerView.Adapter<AmbaWorkSettingAdapter.MyViewHolder> {

    private Context context;

    private ArrayList<SettingItemModel> settingItemModels;

    /**
     * Positions toggled by taps: a tap adds the position if it is absent and removes it if
     * present.
     */
    private List<Integer> clickPositionlist;

    public AmbaWorkSettingAdapter(Context context, ArrayList<SettingItemModel> settingItemModels) {
        this.context = context;
        this.settingItemModels = settingItemModels;
        clickPositionlist = new ArrayList<Integer>();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    private View getLayout(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Override
    public AmbaWorkSettingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(getLayout(R.layout.layout_mode_set_item));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        SettingItemModel settingItemModel = settingItemModels.get(position);

        if (settingItemModel.getType() == 1) {

            holder.textViewValue.setVisibility(View.GONE);
        } else if (settingItemModel.getType() == 2) {

            holder.RightArrow.setVisibility(View.VISIBLE);
            holder.textViewValue.setVisibility(View.VISIBLE);
            // For type 2, the item's own view is detached from its parent, cast to RelativeLayout,
            // whenever it has one.
            if (settingItemModel.getView().getParent() != null) {
                ((RelativeLayout) settingItemModel.getView().getParent()).removeView(settingItemModel.getView());
            }
            holder.textViewValue.setText(settingItemModel.getOutValue());
        } else {

            holder.RightArrow.setVisibility(View.INVISIBLE);
        }

        holder.ItemTitle.setText(settingItemModel.getCMDStr());
        // The bind-time position is kept as a tag, and the click handler checks membership by it.
        holder.ItemTitle.setTag(new Integer(position));
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickPositionlist.contains(holder.ItemTitle.getTag())) {
                    // new Integer makes List.remove pick remove(Object), which deletes the value
                    // instead of the element at that index. With list [5] and position 5, the int
                    // overload would be out of range.
                    clickPositionlist.remove(new Integer(holder.getAdapterPosition()));
                } else {
                    clickPositionlist.add(new Integer(holder.getAdapterPosition()));
                }
                // getAdapterPosition is read at tap time, so a row that moved since binding
                // reports its current position.
                if (settingItemModels.get(holder.getAdapterPosition()).getType() != 3) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return settingItemModels.size();
    }

    //自定义ViewHolder
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView ItemTitle;
        TextView textViewValue;
        private RelativeLayout relativeLayout;

        private ImageView RightArrow;

        /**
         * Looks up the row's four views once, so binding only sets their content.
         */
        public MyViewHolder(View view) {
            super(view);
            ItemTitle = view.findViewById(R.id.item_title);
            textViewValue = view.findViewById(R.id.item_value_text);
            relativeLayout = view.findViewById(R.id.item_real);
            RightArrow = view.findViewById(R.id.right_arrow);
        }
    }

    /**
     * Receives the adapter position of a tapped row whose type isn't 3.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private AmbaWorkSettingAdapter.OnItemClickListener onItemClickListener;
}
