/*
 * The list has two view types. getItemViewType maps isTitle to TYPE_TITLE or TYPE_ITEM,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder tells the two apart by
 * holder class, so these must agree for each position. Item holders report the tapped adapter
 * position, which counts title rows too, so the owner indexes into this same list.
 */
package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.model.UserCenterItem;

import java.util.ArrayList;

/**
 * The user-center menu: header rows (isTitle, showing getTitle(); an empty title is a plain gap)
 * and item rows with an icon (getDrawableID) and a name (getItemName). Only item rows report taps.
 */
public class UserCenterRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two values only need to differ. They pass from getItemViewType to onCreateViewHolder.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private final Context mContext;
    private final ArrayList<UserCenterItem> ItemList;
    private OnItemClickListener mOnItemClickListener;

    public UserCenterRecyAdapter(Context context, ArrayList<UserCenterItem> ItemList) {
        mContext = context;
        this.ItemList = ItemList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // This is read per position before a holder is created. If an item's isTitle changes, the
        // owner must notify the adapter so the row is re-created with the other layout.
        return ItemList.get(position).isTitle() ? TYPE_TITLE : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_user_center_title, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.item_user_center, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserCenterItem item = ItemList.get(position);
        if (holder instanceof TitleHolder) {
            TextView title = ((TitleHolder) holder).title;
            title.setText(item.getTitle());
            // INVISIBLE rather than GONE keeps the header's height, so an empty title still takes
            // up its space.
            title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.INVISIBLE : View.VISIBLE);
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(item.getItemName());
        // A drawable ID of 0 or less means no icon. The image is cleared explicitly so a reused
        // holder does not keep the icon of the row it showed before.
        if (item.getDrawableID() > 0) {
            itemHolder.icon.setImageResource(item.getDrawableID());
        } else {
            itemHolder.icon.setImageDrawable(null);
        }
        itemHolder.itemView.setOnClickListener(v -> {
            // The position is read at tap time. A tap that finds NO_POSITION, during removal or
            // before layout, is dropped.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ItemList == null ? 0 : ItemList.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.user_center_title);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.user_center_icon);
            name = view.findViewById(R.id.user_center_name);
        }
    }
}
