/*
 * Shows a camera gallery screen with a tab bar over a pager that cannot be swiped, so pages change
 * only through the tabs. onCreate builds the default tab titles and the result intent, then calls
 * the base onCreate. initView binds views, sets up the toolbar and wires tabs and pager to each
 * other. addData decides the pages: for two camera models it asks the camera for its directory
 * names and builds one page per name, and otherwise, or when that request fails, it uses two
 * default directories.
 */
package com.ralrovo.ui.playback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.callario.xtugo.R;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.SSCommandUtil;
import com.ralrovo.base.BaseSSActivity;
import com.ralrovo.bean.SSPreviewSaveInfo;
import com.ralrovo.data.SSResponseParse;
import com.ralrovo.util.CameraInforLocalDataUtils;
import com.ralrovo.util.HttpRequestUtils;
import com.ralrovo.util.SystemBarTintManager;
import com.ralrovo.widget.TabLayout.OnTabSelectListener;
import com.ralrovo.widget.TabLayout.SegmentTabLayout;

import java.util.HashMap;
import java.util.Map;

public class SSPlaybackActivity extends BaseSSActivity {

    @Bind(R.id.ss_playback_tool)
    Toolbar ss_playback_tool;
    @Bind(R.id.ss_playback_tab)
    SegmentTabLayout ss_playback_tab;
    @Bind(R.id.ss_playback_view_pager)
    ViewPager2 ss_playback_view_pager;

    /**
     * Holds two default tab titles, normal video then photo, filled in onCreate and used wherever
     * the directory list cannot be mapped.
     */
    private String[] mTitles = null;

    /**
     * The caller gets the same preview-save parcel back in the result, because onCreate copies it
     * into the result intent.
     */
    public static void startSSPlaybackActivity(Activity context, SSPreviewSaveInfo ssPreviewSaveInfo) {
        Intent intent = new Intent(context, SSPlaybackActivity.class);
        intent.putExtra("ss_preview_save", ssPreviewSaveInfo);
        context.startActivityForResult(intent, 1);

    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        // Only this app type gets a different overflow icon; others keep the toolbar's own.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX) {
            ss_playback_tool.setOverflowIcon(getResources().getDrawable(R.drawable.settting_black_caddx));
        }
        setSupportActionBar(ss_playback_tool);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.camera_gallery));
        }
        // Swiping is off, so the pager moves only when a tab is chosen.
        ss_playback_view_pager.setUserInputEnabled(false);
        ss_playback_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Passing false jumps straight to the page with no scroll animation.
                ss_playback_view_pager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        ss_playback_view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the selected tab matched to the page when the page changes without a tab
                // tap.
                ss_playback_tab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }


    @Override
    public void addData() {
        CameraInfors cameraInfors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        // Only these two camera types are asked for their directory list; every other type goes
        // straight to the two default pages.
        if (cameraInfors.getType().equals("SSC8826") || cameraInfors.getType().equals("SSC8838C")) {
            HttpRequestUtils.getInstance().doRequest(SSCommandUtil.getDirname(), new HttpRequestUtils.StringCallBack() {
                @Override
                public void onBefore() {
                    super.onBefore();
                }

                @Override
                public void onError(Exception e) {
                    // A failed request falls back to the two default titles and the "Video" and
                    // "Photo" pages.
                    ss_playback_tab.setTabData(mTitles);
                    String[] defaultDirNames = new String[]{"Video", "Photo"};
                    ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(SSPlaybackActivity.this, defaultDirNames);
                    ss_playback_view_pager.setAdapter(screenSlidePagerAdapter);
                }

                @Override
                public void onSuccess(String s) {
                    String[] dirNames = SSResponseParse.parseDirname(s);
                    if (dirNames != null) {
                        // Exactly three names are mapped to localized titles by looking up each
                        // name. For example, {"Normal","Emr","Photo"} gives normal video,
                        // emergency video and photo. A name that is not among those three keys
                        // gives a null title.
                        if(dirNames.length == 3) {
                            Map<String, String> tabMp = new HashMap<>();
                            tabMp.put("Normal", getString(R.string.setting_video_normal));
                            tabMp.put("Emr", getString(R.string.emergency_video));
                            tabMp.put("Photo", getString(R.string.file_photo_single));
                            String[] tabTitles = new String[3];
                            tabTitles[0] = tabMp.get(dirNames[0]);
                            tabTitles[1] = tabMp.get(dirNames[1]);
                            tabTitles[2] = tabMp.get(dirNames[2]);
                            ss_playback_tab.setTabData(tabTitles);
                        } else {
                            // With any other count, the tabs show the two default titles.
                            ss_playback_tab.setTabData(mTitles);
                        }
                        // The pager gets one page per returned directory name, in the order the
                        // camera sent them.
                        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(SSPlaybackActivity.this, dirNames);
                        ss_playback_view_pager.setAdapter(screenSlidePagerAdapter);
                    } else {
                        // A response that parses to null is handled the same way as a request
                        // error.
                        ss_playback_tab.setTabData(mTitles);
                        String[] defaultDirNames = new String[]{"Video", "Photo"};
                        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(SSPlaybackActivity.this, defaultDirNames);
                        ss_playback_view_pager.setAdapter(screenSlidePagerAdapter);
                    }
                }
            });
        } else {
            ss_playback_tab.setTabData(mTitles);
            String[] defaultDirNames = new String[]{"Video", "Photo"};
            ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(SSPlaybackActivity.this, defaultDirNames);
            ss_playback_view_pager.setAdapter(screenSlidePagerAdapter);
        }
    }

    @Override
    public int setContentRes() {
        return R.layout.activity_s_s_playback;
    }


    @Override
    protected void onProgressCancelListener(DialogInterface dialog) {

    }

    /**
     * Lets other code lock or unlock tab switching, for example while a page is busy.
     */
    public void enableTabLayout(boolean enable) {
        ss_playback_tab.setEnableTabLayout(enable);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarTintManager.initWindowBar(this);
        // The result is set to RESULT_OK before anything else runs. It carries the incoming
        // preview-save parcel when one was passed, and otherwise has no extras.
        Intent intent = new Intent();
        if(getIntent() != null) {
            SSPreviewSaveInfo ssPreviewSaveInfo = getIntent().getParcelableExtra("ss_preview_save");
            if(ssPreviewSaveInfo != null) {
                intent.putExtra("ss_preview_save", ssPreviewSaveInfo);
            }
        }
        setResult(RESULT_OK, intent);
        // The titles are built before the base onCreate runs, so they already exist for whatever
        // that call sets off.
        mTitles = new String[]{getString(R.string.setting_video_normal), getString(R.string.file_photo_single)};
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the base back handling, which finishes with the result set in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
