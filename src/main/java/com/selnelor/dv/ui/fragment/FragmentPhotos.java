/*
 * Shows a local photo album inside this fragment once the app may read external storage.
 * onActivityCreated registers the fragment with EventBus, then either builds the album at once or
 * asks for the permission. The permission answer is posted as a MesageEvent. The main-thread
 * subscriber receives it and calls initView when permission is granted. It can also show a toast
 * for delete notices. The registration lasts until onDestroy.
 */
package com.selnelor.dv.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.AlbumFragment;
import com.selnelor.dv.localimage.obj.MesageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPhotos extends Fragment {

    /**
     * Stays null until initView runs, so it is only set once the storage permission is available.
     */
    public AlbumFragment albumFragment;
    private FragmentManager childFragmentManager;

    /**
     * Arguments are an empty Bundle, so nothing is passed in through them.
     */
    public static FragmentPhotos newInstance() {

        Bundle args = new Bundle();
        FragmentPhotos fragment = new FragmentPhotos();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_photos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again for the same instance when its view is rebuilt, and
        // EventBus rejects registering one subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Requesting through the fragment sends the answer to this fragment's
            // onRequestPermissionsResult, which matches the same request code 5.
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            initView();
        }
    }

    /**
     * Uses the child fragment manager so the album's lifecycle follows this fragment. Each call
     * adds another AlbumFragment to ff_container_photo.
     */
    private void initView() {
        childFragmentManager = getChildFragmentManager();
        albumFragment = new AlbumFragment(true);
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        transaction.add(R.id.ff_container_photo, albumFragment);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The result is posted through EventBus instead of calling initView here, so the view is
        // built only in the main-thread subscriber.
        if (requestCode == 5) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("45645645", "onRequestPermissionsResult:  ------------------- 给了权限");
                EventBus.getDefault().post(new MesageEvent(true));
            } else {
                EventBus.getDefault().post(new MesageEvent(false));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so no events reach this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * isPermissionGranted builds the album. Otherwise, only a delete-finished event that is not also a
     * download-finished event shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {

        if (event.isPermissionGranted() == true) {
            initView();
        } else if (event.isDownloadFinish() == false && event.isDeleteFinish() == true) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.delete_finish2), Toast.LENGTH_SHORT).show();
        }
    }


}
