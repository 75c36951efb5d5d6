package com.selnelor.dv.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selnelor.dv.localimage.AlbumFragmentCaddx;

/**
 * The Videos tab, peer of FragmentPhotos. It is the local video album of AlbumFragmentCaddx: a
 * "video" / "HD video" pager whose page sets CameraParmeras.CURRENT_PAGES and CURRENT_PAGES_SUB,
 * which the home screens read back when the tab is opened again. Like the Photos tab it asks for
 * storage read permission first; the album pages scan the videos again on every resume, so they
 * fill in once the permission dialog closes.
 */
public class FragmentVideos extends AlbumFragmentCaddx {

    public static FragmentVideos newInstance() {
        Bundle args = new Bundle();
        FragmentVideos fragment = new FragmentVideos();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
    }
}
