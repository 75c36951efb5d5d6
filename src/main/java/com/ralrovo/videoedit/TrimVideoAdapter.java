/*
 * Feeds a RecyclerView with frame thumbnails: callers append VideoEditInfo entries one at a time,
 * and each bind loads the entry's path with Glide into a tile of fixed width.
 */
package com.ralrovo.videoedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnail strip above the cut range bar: one tile per frame image (plain path or
 * "file://" URI), each tile itemWidth pixels wide.
 */
public class TrimVideoAdapter extends RecyclerView.Adapter<TrimVideoAdapter.TrimViewHolder> {
    /**
     * Owned by the adapter and only ever grows, through addItemVideoInfo.
     */
    private final List<VideoEditInfo> lists = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;
    private final int itemWidth;

    public TrimVideoAdapter(Context context, int itemWidth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
    }

    @NonNull
    @Override
    public TrimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_thumb, parent, false);
        return new TrimViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrimViewHolder holder, int position) {
        // Width is reset on every bind so recycled and freshly inflated tiles all take itemWidth
        // pixels, whatever the layout file says.
        ViewGroup.LayoutParams params = holder.img.getLayoutParams();
        params.width = itemWidth;
        holder.img.setLayoutParams(params);
        Glide.with(context)
                .load(lists.get(position).path)
                .centerCrop()
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Appends one tile and shows it.
     */
    public void addItemVideoInfo(VideoEditInfo info) {
        lists.add(info);
        // The new tile's position is the last index, e.g. 2 after a third add; like any
        // RecyclerView notice it belongs on the main thread.
        notifyItemInserted(lists.size() - 1);
    }

    static final class TrimViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;

        TrimViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.thumb);
        }
    }
}
