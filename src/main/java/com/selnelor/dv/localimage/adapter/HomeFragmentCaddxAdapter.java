/*
 * Same one-page navigator shape as HomeFragmentAdapter, but it creates an AlbumFragmentCaddx with
 * no arguments, so the stored IsPhoto flag is not passed to the fragment. The latest fragment
 * created is kept in the public field, and the page tag is the position as text.
 */
package com.selnelor.dv.localimage.adapter;

import com.selnelor.dv.localimage.AlbumFragmentCaddx;
import com.selnelor.dv.localimage.weight.FragmentNavigatorAdapter;

public class HomeFragmentCaddxAdapter implements FragmentNavigatorAdapter {
    public boolean IsPhoto;
    public HomeFragmentCaddxAdapter(boolean isPhoto) {
        IsPhoto = isPhoto;
    }

    public AlbumFragmentCaddx fragment = null;
    @Override
    public AlbumFragmentCaddx onCreateFragment(int position) {
        fragment = new AlbumFragmentCaddx();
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
