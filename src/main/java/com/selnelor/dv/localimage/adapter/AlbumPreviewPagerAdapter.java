/*
 * Pages through album items full screen, one PhotoView per item, with a play badge on videos. Each
 * page view is inflated when the pager asks for it, added to the container and returned as the
 * page key, and destroyItem removes it again. Images load through Glide with both the memory and
 * disk caches bypassed. A tap on the picture reports the page's position to the listener.
 */
package com.selnelor.dv.localimage.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.callario.xtugo.R;
import com.selnelor.dv.refesh.AlbumItemModel;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class AlbumPreviewPagerAdapter extends PagerAdapter {

  private List<AlbumItemModel> mDatas;
  private OnAlbumPreviewItemClickListener mListener;

  public AlbumPreviewPagerAdapter(List<AlbumItemModel> datas,
      OnAlbumPreviewItemClickListener listener) {
    mDatas = datas;
    mListener = listener;
  }

  @Override
  public int getCount() {
    return mDatas == null ? 0 : mDatas.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, final int position) {
    AlbumItemModel model = mDatas.get(position);
    // Inflated without a parent and then added to the container by hand, since PagerAdapter
    // expects instantiateItem to do the adding itself.
    View view = View.inflate(container.getContext(), R.layout.view_album_preview_item, null);
    PhotoView pv_bg = (PhotoView) view.findViewById(R.id.iv_bg);
    //视频不可以缩放
    pv_bg.setZoomable(model.isImage());
    View iv_play = view.findViewById(R.id.iv_play);
    container.addView(view);
    // HD and normal videos both show the play badge; any other type hides it.
    if(model.isHDVideo()|model.isVideo()){
      iv_play.setVisibility(View.VISIBLE);
    }else{
      iv_play.setVisibility(View.GONE);
    }

    Log.d("4561231", "instantiateItem:  --------------  "+model.getPath());
    /**
     * 使用 Glide 加载远端\和本地的图片数据显示到 PhotoView中
     */
    Glide.with(container.getContext())
        .load(model.getPath())
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .dontAnimate()
        .into(pv_bg);
    view.setClickable(true);
    // The position is fixed when the page is created. Because getItemPosition returns
    // POSITION_NONE, pages are rebuilt after a data change and pick up fresh positions.
    pv_bg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onAlbumPreviewItemClick(position);
        }
      }
    });

    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged, so
    // all live pages are destroyed and rebuilt from the current list.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the view itself as the key, so an identity comparison is enough.
    return view == object;
  }

  public interface OnAlbumPreviewItemClickListener {

    void onAlbumPreviewItemClick(int position);
  }
}
