/*
 * Renders a grid of album thumbnails, each row with a date header, a play badge and a selection
 * marker. The media type given to the constructor decides for all rows whether the play badge
 * shows. The date header relies on currentDate, which carries the date of the last bound row from
 * one bind to the next, so which rows show a header follows the order in which rows are bound.
 * Taps on the thumbnail are forwarded with the holder's current adapter position.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.callario.xtugo.R;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

  /**
   * Compared with AlbumItemModel.TYPE_IMAGE; any other value shows the play badge on every row.
   */
  private int TYPE ; //图片视频类型
  public List<AlbumItemModel> list;
  private Context mContext;
  /**
   * Date of the most recently bound row. A row shows its header only when its own date differs
   * from this value.
   */
  private String currentDate = "";
  public OnItemClickListener mOnItemClickListener;

  public AlbumAdapter(List<AlbumItemModel> list, Context context, int type) {
    TYPE = type;
    this.list = list;
    this.mContext = context;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.mOnItemClickListener = onItemClickListener;
  }

  @Override
  public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.view_image_1, viewGroup, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(AlbumAdapter.ViewHolder holder, final int position) {
    AlbumItemModel model = list.get(position);

    String dateTime = SJCamTools.formatDay(model.getAddedDate());

    if(dateTime!=null){
      Log.d("1213231", "onBindViewHolder:  ---------------  "+dateTime);
    }
    // 类型 1 为图片，不显示播放按钮
    if(TYPE==AlbumItemModel.TYPE_IMAGE){
      holder.VideoPlayBtn.setVisibility(View.INVISIBLE);
    }else{
      holder.VideoPlayBtn.setVisibility(View.VISIBLE);
    }

    // Example: binding rows dated A, A, B in the order 0, 1, 2 shows a header on rows 0 and 2 and
    // hides it on row 1.
    if (!currentDate.equals(dateTime)) {
      currentDate = dateTime;
      holder.DateTime.setText(currentDate);
      holder.DateTime.setVisibility(View.VISIBLE);
    } else {
      holder.DateTime.setVisibility(View.GONE);
    }
    /**
     *使用 Glide 加载远端或者SDard 图片到本地显示
     */
    // DiskCacheStrategy.ALL keeps both the source and the transformed thumbnail on disk, so
    // scrolling back loads from cache.
    Glide
        .with(mContext).load(model.getPath())
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate().centerCrop()
        .into(holder.ItemIcon);

    // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift when
    // selection mode toggles.
    holder.ItemSelect.setVisibility(model.isNeedShowSelect()?View.VISIBLE:View.INVISIBLE);
    holder.ItemSelect.setImageResource(model.isSelect()?R.drawable.icon_select:R.drawable.icon_un_select);
    holder.ItemIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOnItemClickListener != null) {
          // getAdapterPosition is read at tap time, so the reported index follows later inserts or
          // removals rather than the position passed to this bind.
          mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
        }
      }
    });


  }

  @Override
  public int getItemCount() {
    // The list passed to the constructor is used as given and must not be null.
    return list.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder  {

    private TextView DateTime;
    private ImageView ItemIcon;
    private ImageView ItemSelect;
    private ImageView VideoPlayBtn;


    public ViewHolder(View itemView) {
      super(itemView);
      DateTime = (TextView) itemView.findViewById(R.id.header);
      ItemIcon = (ImageView) itemView.findViewById(R.id.iv_bg);
      ItemSelect = (ImageView) itemView.findViewById(R.id.select_iv);
      VideoPlayBtn = (ImageView)itemView.findViewById(R.id.iv_play);
      ButterKnife.bind(this, itemView);
      // Tagging the item view with its holder lets code that has only the view get back to the
      // holder.
      itemView.setTag(this);
    }

  }
  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
}
