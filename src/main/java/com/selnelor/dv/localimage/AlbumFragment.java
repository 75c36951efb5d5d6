package com.selnelor.dv.localimage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.adapter.AlbumPagerAdapter;
import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * The local album tab: a pager over the pages {@link AlbumPagerAdapter} builds, the photo page
 * ({@code weight.AlbumFragment}) when isPhoto, else the normal-video and HD-video pages. Swiping
 * between the video pages keeps CURRENT_PAGES / CURRENT_PAGES_SUB in step as AlbumFragmentCaddx
 * does (page 0: 1 / 0, page 1: 0 / 1).
 */
public class AlbumFragment extends Fragment {

    private static final String ARG_IS_PHOTO = "isPhoto";

    public ViewPager mVpager;
    public AlbumPagerAdapter adapter;

    /** Used by the fragment manager when it recreates the fragment; the mode is in the arguments. */
    public AlbumFragment() {
    }

    public AlbumFragment(boolean isPhoto) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_PHOTO, isPhoto);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mVpager = view.findViewById(R.id.vpager);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isPhoto = getArguments() == null || getArguments().getBoolean(ARG_IS_PHOTO, true);
        adapter = new AlbumPagerAdapter(getChildFragmentManager(), getContext(), isPhoto);
        mVpager.setAdapter(adapter);
        if (!isPhoto) {
            mVpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        CameraParmeras.CURRENT_PAGES = 1;
                        CameraParmeras.CURRENT_PAGES_SUB = 0;
                    } else {
                        CameraParmeras.CURRENT_PAGES = 0;
                        CameraParmeras.CURRENT_PAGES_SUB = 1;
                    }
                }
            });
        }
    }
}
