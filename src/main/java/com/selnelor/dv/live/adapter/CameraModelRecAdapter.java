/*
 * Shows a list of model entries in a RecyclerView, each row with a name, an icon and a selection
 * mark, and reports row taps to one optional listener. The adapter stores the caller's list as
 * given, so after changing that list the caller must call the adapter's notify methods. The
 * adapter does not track selection itself; each row shows its item's isSelect flag as it was when
 * the row was bound.
 */
package com.selnelor.dv.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.live.mode.NewAppModelItem;

import java.util.ArrayList;

public class CameraModelRecAdapter extends RecyclerView.Adapter<CameraModelRecAdapter.ViewHolder>{

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    public OnItemClickListener mOnItemClickListener;
    public ArrayList<NewAppModelItem> list;

    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }

    public CameraModelRecAdapter(ArrayList<NewAppModelItem> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @NonNull
    @Override
    public CameraModelRecAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_camera_model_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraModelRecAdapter.ViewHolder holder, int position) {
        final NewAppModelItem item = list.get(position);
        holder.ModelName.setText(item.getModelName());

        holder.ItemIcon.setImageResource(item.getModelIconId());

        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // selection changes.
        holder.ItemSelect.setVisibility(item.isSelect()?View.VISIBLE:View.INVISIBLE);
        holder.ItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null){
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after inserts or removals. It can be NO_POSITION (-1) while
                    // the row is being removed.
                    mOnItemClickListener.onItemClick(v,holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout ItemLayout;
        private TextView ModelName;
        private ImageView ItemIcon;
        private ImageView ItemSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ModelName = itemView.findViewById(R.id.item_title);
            ItemIcon = itemView.findViewById(R.id.item_icon);
            ItemSelect = itemView.findViewById(R.id.item_select);
            ItemLayout = itemView.findViewById(R.id.item_linear);
            ButterKnife.bind(this,itemView);
            itemView.setTag(this);
        }
    }
}
