/*
 * A one-page fragment navigator whose single page is an AlbumFragment built with the photo flag
 * given at construction. Each onCreateFragment call makes a new fragment and keeps it in the
 * public field, and the page tag is the position as text, so "0".
 */
package com.selnelor.dv.localimage.adapter;

import com.selnelor.dv.localimage.AlbumFragment;
import com.selnelor.dv.localimage.weight.FragmentNavigatorAdapter;

public class HomeFragmentAdapter implements FragmentNavigatorAdapter {
    public boolean IsPhoto;
    public HomeFragmentAdapter(boolean isPhoto) {
        IsPhoto = isPhoto;
    }

    public AlbumFragment fragment = null;
    @Override
    public AlbumFragment onCreateFragment(int position) {
        fragment = new AlbumFragment( IsPhoto);
        return fragment;
    }

    @Override
    public String getTag(int position) {
        return position+"";
    }

    @Override
    public int getCount() {
        return 1;
    }
}
