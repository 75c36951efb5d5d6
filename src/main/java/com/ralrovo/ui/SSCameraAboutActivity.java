/*
 * Shows an About screen with logos from ResultResIDUtils, the app version, and a firmware version
 * and date taken from the camera's stored software version. setContentRes gives the layout.
 * initView looks up the views and installs the toolbar as action bar, and addData fills them.
 * addData reads the fields set by initView, so it must run after it. Any text that is null hides
 * its view instead of showing it.
 */
package com.ralrovo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.data.ResultResIDUtils;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.SystemBarTintManager;

public class SSCameraAboutActivity extends BaseSSActivity {
    private Toolbar ss_about_camera_tool;
    private ImageView ss_about_camera_logo_icon;
    private ImageView ss_about_camera_logo_main;
    private TextView ss_about_camera_app_version;
    private TextView ss_about_camera_fw_version;
    private TextView ss_about_camera_version_date;

    /**
     * Starts this screen with a bare Intent that carries no extras.
     */
    public static void startSSCameraAboutActivity(Context context){
        Intent intent = new Intent(context,SSCameraAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_camera_about;
    }

    @Override
    public void initView() {
        SystemBarTintManager.initWindowBar(this);
        ss_about_camera_tool = (Toolbar) this.findViewById(R.id.ss_about_camera_tool);
        // Must happen before addData reads getSupportActionBar; with no action bar, the null check
        // there skips the title and up arrow.
        this.setSupportActionBar(ss_about_camera_tool);
        ss_about_camera_logo_icon = (ImageView) this.findViewById(R.id.ss_about_camera_logo_icon);
        ss_about_camera_logo_main = (ImageView) this.findViewById(R.id.ss_about_camera_logo_main);
        ss_about_camera_app_version = (TextView) this.findViewById(R.id.ss_about_camera_app_version);
        ss_about_camera_fw_version = (TextView) this.findViewById(R.id.ss_about_camera_fw_version);
        ss_about_camera_version_date = (TextView) this.findViewById(R.id.ss_about_camera_version_date);
    }

    @Override
    public void addData() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string. ss_about_camera);
        }

        ss_about_camera_logo_icon.setImageResource(ResultResIDUtils.getInstance().resultID(5, 0));
        int resImageID= ResultResIDUtils.getInstance().resultID(5, 1);
        // -1001 means no main logo resource is available
        if(resImageID != -1001){
            ss_about_camera_logo_main.setImageResource(resImageID);
        }else{
            // INVISIBLE rather than GONE keeps the logo's space in the layout.
            ss_about_camera_logo_main.setVisibility(View.INVISIBLE);
        }

   // The soft version is split at its last ".": "A.B.C" shows "A.B" as firmware and "C" as date. A
   // version with no "." is shown whole as firmware, with no date.
   String softWareVersion= CameraInforLocalDataUtils.getInstance().getCameraInfors().getSoftversion();
   // The camera info and its soft version must be non-null, since lastIndexOf is called on the
   // result.
   int lastDot = softWareVersion.lastIndexOf(".");
   String fw_version = lastDot >= 0 ? softWareVersion.substring(0,lastDot) : softWareVersion;
   String date_version = lastDot >= 0 ? softWareVersion.substring(lastDot+1) : null;
        // getAppVersion may return null, which hides the app version label.
        updateText(getAppVersion(),ss_about_camera_app_version);
        updateText(fw_version,ss_about_camera_fw_version);
        updateText(date_version,ss_about_camera_version_date);
    }
    /**
     * Only null hides the view; an empty string is shown as blank text, and a hidden view is not
     * made visible again here.
     */
    private void updateText(String text,TextView tv){
        if(text != null){
            tv.setText(text);
        }else{
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the version name before the first '-': "2.3.1-beta" gives "2.3.1". A name without '-',
     * or one starting with it, gives null, and so does a missing package.
     */
    private String getAppVersion() {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            int mark = versionName.indexOf('-');
            if (mark > 0) {
                versionName = versionName.substring(0, mark);
            } else {
                versionName = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so all menu items count as handled; only the home arrow
        // closes the screen.
        return true;
    }

    /**
     * Cancelling the progress dialog triggers nothing on this screen.
     */
    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }
}
