/*
 * Supplies the pages of the album pager in one of two fixed arrangements chosen at construction.
 * In photo mode there is one untitled page holding a photo album fragment. Otherwise page 0 is the
 * normal video list and every other index is the HD video list, each titled from a string
 * resource. Each getItem call builds a new fragment and stores it in the matching field, so each
 * field holds the instance created most recently.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.weight.AlbumFragment;
import com.selnelor.dv.localimage.weight.AlbumHDFragment;
import com.selnelor.dv.localimage.weight.AlbumNormalFragment;
import com.selnelor.dv.refesh.AlbumItemModel;

public class AlbumPagerAdapter extends FragmentPagerAdapter {

  private Context mContext;
  public AlbumNormalFragment normalVideoFragment = null;
  public AlbumFragment photoFragment = null;
  private AlbumHDFragment hdVideoFragment = null;
  private boolean IsPhoto;

  public AlbumPagerAdapter(FragmentManager fm, Context context, boolean isPhoto) {
    super(fm);
    mContext = context;
    IsPhoto = isPhoto;
  }

  @Override
  public Fragment getItem(int position) {
    // FragmentPagerAdapter calls this only when its manager has no fragment for the position yet,
    // so these fields are not reassigned on every page switch.
    if(!IsPhoto) {
      if(position == 0) {
        normalVideoFragment=AlbumNormalFragment.newFragment(AlbumItemModel.TYPE_VIDEO);
        return normalVideoFragment;
      }
      else{
        hdVideoFragment=AlbumHDFragment.newFragment(AlbumItemModel.TYPE_HD_VIDEO);
        return hdVideoFragment;
      }
    }
    else{
      photoFragment=AlbumFragment.newFragment(AlbumItemModel.TYPE_IMAGE);
      return photoFragment;
    }
  }

  @Override
  public int getCount() {
    // Must match the arrangement in getItem: one page for photos, two for video.
    return IsPhoto?1:2;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    if(!IsPhoto) {
      if(position == 0)
        return mContext.getString(R.string.camcore_video);
      else
        return mContext.getString(R.string.camcore_hd_video);
    }
    else {
      return "";
    }
  }
}
