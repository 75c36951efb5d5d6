/*
 * Feeds album items into a sectioned grid in which each section is headed by a title built from
 * the item's added date. The constructor computes one cell width from the screen width, and getWH
 * reports it as both width and height, so the cells are square. convert fills each cell with the
 * thumbnail and the selection marker, and hides the play badge for images.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

public class AlbumSubAdapter extends SectionAdapter<AlbumItemModel> {

  private int mItemWidth;

  public AlbumSubAdapter(Context context, List<AlbumItemModel> mDatas) {
    // SectionSupport provides the header layout, the text view inside it and each item's title,
    // which is formatted from getAddedDate.
    super(context, mDatas,  R.layout.view_image, new SectionSupport<AlbumItemModel>() {
      @Override
      public int sectionHeaderLayoutId() {
        return R.layout.view_item_header;
      }

      @Override
      public int sectionTitleTextViewId() {
        return R.id.header;
      }

      @Override
      public String getTitle(AlbumItemModel albumItemModel) {
        return SJCamTools.formatDay(albumItemModel.getAddedDate());
      }
    });
    int margin = context.getResources().getDimensionPixelSize(R.dimen.album_margin);
    int padding = margin * 3;
    WindowManager wm = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    // Two columns share the width left after three margins. With a 1080 pixel screen and a 12
    // pixel margin, the padding is 36 and each cell is (1080 - 36) / 2 = 522 pixels.
    mItemWidth = (width - padding) / 2;
  }

  public void notifyNoFlash(){
    /**
     * 此种方式不会 闪烁
     */
    notifyItemRangeChanged(0,getItemCount());
  }

  @Override
  public void convert(ViewHolder holder, AlbumItemModel item) {
    // 类型 1 为图片，隐藏播放按钮
    if (item.getType() == AlbumItemModel.TYPE_IMAGE) {
      holder.getView(R.id.iv_play).setVisibility(View.GONE);
    }
    holder.addListener(R.id.iv_bg);
    holder.getView(R.id.select_iv).setVisibility(item.isNeedShowSelect()?View.VISIBLE:View.INVISIBLE);
    ((ImageView)holder.getView(R.id.select_iv)).setImageResource(item.isSelect()?R.drawable.icon_select:R.drawable.icon_un_select);
    // skipMemoryCache keeps these thumbnails out of Glide's memory cache; the disk cache is left
    // at Glide's default setting.
    Glide.with(mContext).load(item.getPath())
        .skipMemoryCache(true)
        .dontAnimate().centerCrop().into((ImageView) holder.getView(R.id.iv_bg));

  }

  @Override
  protected int[] getWH() {
    final int[] wh = new int[2];
    wh[0] = mItemWidth;
    wh[1] = wh[0];
    return wh;
  }


}
