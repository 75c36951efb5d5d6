/*
 * Screen that lists the devices of the shared home and hands all data work to the singleton
 * TuyaDeviceListPresenter, re-pointing it at this activity on every getInstance call. onCreate
 * finds the views, then has the presenter attach its adapter before the first load; the presenter
 * calls back into showRefresh, cancelRefresh and getTuya_device_list. A toolbar item starts a QR
 * scan once camera permission is granted, and the scanned text goes to the presenter to start
 * pairing a device. onDestroy stops any pairing and its timer.
 */
package com.selnelor.dv.tuya.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.callario.xtugo.R;
import com.king.zxing.CaptureActivity;

import java.util.Objects;

public class TuyaDeviceListActivity extends AppCompatActivity {

    private Toolbar tuya_device_list_toolbar;
    private SwipeRefreshLayout tuya_device_list_swipe_refresh;
    private ListView tuya_device_list;

    /**
     * Serves both the camera permission request and the scanner's activity result, so both
     * callbacks check it.
     */
    public static final int REQUEST_CODE_SCAN_QR = 828;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya_device_list);
        // initView must run first, because initList attaches the adapter to the list view that
        // initView looks up.
        initView();
        addData();
    }

    public ListView getTuya_device_list() {
        return tuya_device_list;
    }

    /**
     * The null check covers a presenter callback arriving before initView has set the field;
     * calling it when no spinner is showing does nothing.
     */
    public void cancelRefresh() {
        if (tuya_device_list_swipe_refresh == null) {
            return;
        }

        if (tuya_device_list_swipe_refresh.isRefreshing()){
            tuya_device_list_swipe_refresh.setRefreshing(false);
        }
    }

    /**
     * initList must come before updateList, since the load callback clears the row list and
     * notifies the adapter that initList creates.
     */
    private void addData() {
        TuyaDeviceListPresenter.getInstance(this).initList();
        TuyaDeviceListPresenter.getInstance(this).updateList();
    }

    public void showRefresh(){
        if (tuya_device_list_swipe_refresh != null){
            tuya_device_list_swipe_refresh.setRefreshing(true);
        }
    }

    private void initView() {
        tuya_device_list_toolbar = findViewById(R.id.tuya_device_list_toolbar);
        tuya_device_list_toolbar.setTitle("设备列表");
        setSupportActionBar(tuya_device_list_toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tuya_device_list_swipe_refresh = findViewById(R.id.tuya_device_list_swipe_refresh);
        // A pull reloads the whole list; the presenter hides the spinner again on success and on
        // error.
        tuya_device_list_swipe_refresh.setOnRefreshListener(() -> TuyaDeviceListPresenter.getInstance(this).updateList());

        tuya_device_list = findViewById(R.id.tuya_device_list);
        tuya_device_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position; the presenter indexes its device beans with it, and those
                // are kept in the same order as the rows.
                TuyaDeviceListPresenter.getInstance(TuyaDeviceListActivity.this).dumpTuDevicePage(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home){
            finish();
        } else if (item.getItemId() == R.id.scan_wifi_refresh) {
            // From API 23 the camera permission is requested at runtime, and the scanner only
            // opens from onRequestPermissionsResult; below that it opens directly.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_SCAN_QR);
            } else {
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN_QR);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from an interrupted request, leaves the scanner closed.
        if (requestCode == REQUEST_CODE_SCAN_QR && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN_QR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan that returned data goes on; the scanner puts its decoded text in
        // the "SCAN_RESULT" extra.
        if (resultCode == RESULT_OK & data != null && requestCode == REQUEST_CODE_SCAN_QR) {
            //stringExtra-> requestUuid(String code)
            Log.d("yunqi_debug", "onActivityResult: " + data.getStringExtra("SCAN_RESULT"));
            TuyaDeviceListPresenter.getInstance(this).requestUuid(data.getStringExtra("SCAN_RESULT"));
            // The list reload does not wait for the pairing that requestUuid starts, which reports
            // later through the activator's callbacks.
            TuyaDeviceListPresenter.getInstance(this).updateList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_wifi_refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is a singleton that outlives this activity, so the pairing and timer it
        // started are stopped here.
        TuyaDeviceListPresenter.getInstance(this).destroyTuyaActivator();
        TuyaDeviceListPresenter.getInstance(this).destroyCountDown();
    }
}
