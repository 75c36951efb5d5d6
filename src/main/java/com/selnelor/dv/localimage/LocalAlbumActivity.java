/*
 * Shows the local album inside a FragmentNavigator once read access to external storage is
 * granted. If the permission is already held, the view is built in onCreate. Otherwise the request
 * result becomes a MesageEvent posted on EventBus, which this activity receives on the main thread
 * to either build the view or close.
 */
package com.selnelor.dv.localimage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.callario.xtugo.R;
import com.selnelor.dv.localimage.adapter.HomeFragmentAdapter;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.weight.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalAlbumActivity extends AppCompatActivity {

    private FragmentNavigator mFragmentNavigator;
    /**
     * Kept from onCreate so that initView, which may run only after the permission result, can
     * still restore the navigator's state.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        this.savedInstanceState = savedInstanceState;
        // Registered here and unregistered in onDestroy, because the permission result comes back
        // to this activity through the bus.
        EventBus.getDefault().register(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            initView();
        }
    }

    private void initView() {
        mFragmentNavigator = new FragmentNavigator(getSupportFragmentManager(), new HomeFragmentAdapter(true), R.id.local_album_container);
        mFragmentNavigator.onCreate(savedInstanceState);
        mFragmentNavigator.showFragment(mFragmentNavigator.getCurrentPosition());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The navigator exists only after initView, so saving is skipped while the permission
        // request is still pending.
        if (mFragmentNavigator != null) {
            mFragmentNavigator.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 5) {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        if (event.isPermissionGranted()) {
            initView();
        } else {
            // Without the permission the page cannot work, so a short message is shown and the
            // activity closes.
            Toast.makeText(this, "未授予权限，此页面不可用", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
