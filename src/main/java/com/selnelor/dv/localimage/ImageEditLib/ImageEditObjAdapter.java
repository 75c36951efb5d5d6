/*
 * Shows a list of image edit options, each with a thumbnail, an optional title and a selection
 * frame. Data arrives through switchDatas, and until then the list is null and getItemCount
 * reports zero. A tap on a row first moves the selection flag to that row through selectObj and
 * then tells the listener, so the listener already sees the updated selection.
 */
package com.selnelor.dv.localimage.ImageEditLib;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.List;

public class ImageEditObjAdapter extends RecyclerView.Adapter<ImageEditObjAdapter.ViewHolder>{

  private LayoutInflater mInflater;
  private List<ImageEditObj> mDatas;
  private OnEditObjSelectListener mListener;

  public ImageEditObjAdapter(Context context,OnEditObjSelectListener listener){
    mInflater = LayoutInflater.from(context);
    mListener = listener;
  }

  public void switchDatas(List<ImageEditObj> datas){
    mDatas = datas;
    notifyDataSetChanged();
  }

  @Override
  public ImageEditObjAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
   View view = mInflater.inflate(R.layout.image_edit_layout_action_item,parent,false);
   return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder,final int position) {
    ImageEditObj obj = mDatas.get(position);
    /**
     * 显示缩略图
     */
    String path = obj.getPreviewImagePath();
    // With no preview path the drawable resource id is shown. Otherwise Glide loads the path with
    // disk caching turned off, so each bind reads the path from its source again.
    if(TextUtils.isEmpty(path)){
      holder.iv_bg.setImageResource(obj.getPreviewImageId());
    }else{
      Glide.with(holder.itemView.getContext()).load(path).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.iv_bg);
    }
    // An empty or null title hides the text view entirely, and the text is set only when there is
    // one.
    holder.tv_title.setVisibility(TextUtils.isEmpty(obj.getPreviewImageTitle())?View.GONE:View.VISIBLE);
    if(!TextUtils.isEmpty(obj.getPreviewImageTitle())) {
      holder.tv_title.setText(obj.getPreviewImageTitle());
    }
    holder.v_select_rect.setVisibility(obj.isSelect()?View.VISIBLE:View.GONE);
    holder.itemView.setClickable(true);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without a listener the tap does nothing, not even a selection change.
        if(mListener!=null){
          selectObj(position);
          mListener.onEditObjSelect(position);
        }
      }
    });
  }

  /**
   * 更新位置标识
   * @param position
   */
  public void selectObj(int position){
    // Returns early when there is no data, which includes the time before switchDatas is first
    // called.
    if(getItemCount()==0){
      return;
    }
    // Only the given index ends up selected. With position 2 in a four-item list, items 0, 1 and 3
    // are cleared and item 2 is set. An index outside the list clears every item.
    for(int i = 0;i<mDatas.size();i++){
      mDatas.get(i).setSelect(i==position);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return mDatas==null?0:mDatas.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder{
    public ImageView iv_bg;
    public View v_select_rect;
    public TextView tv_title;
    public ViewHolder(View view){
      super(view);
      ButterKnife.bind(this, view);
    }
  }

  public interface OnEditObjSelectListener{
    /**
     *
     * @param position 切换选择项
     */
    void onEditObjSelect(int position);
  }
}
