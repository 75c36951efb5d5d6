/*
 * Fills the preview activity's view fields from its layout by resource ID and sends clicks on
 * eight of those views to the activity's single onClick(View). The activity runs bind through
 * ButterKnife.bind(this) in initView, so no field below is usable before initView has run. unbind
 * sets every field back to null, and the activity's many "field == null → return" guards then skip
 * their updates. The quoted text passed with each lookup names the field, and the click method
 * where there is one, so a failed lookup or cast reports which binding broke.
 */
package com.ralrovo.ui.preview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.callario.xtugo.R;

public class SSPreviewNewActivity$$ViewBinder<T extends SSPreviewNewActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is found in `source`, cast to the type of the field that receives it, and stored
     * on the target. Views that also take clicks get a listener straight after their lookup.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Reused for every lookup. Each setOnClickListener call must stay directly after the
        // findRequiredView of its own view, or the listener attaches to the wrong view.
        View view;
        // Required lookups are expected in the layout. The activity later uses several of these
        // fields with no null check, for example in mainUIUpdateHandler's show and hide cases.
        view = finder.findRequiredView(source, R.id.layoutInfoBar, "field 'ss_preview_content_layout_info'");
        target.ss_preview_content_layout_info = finder.castView(view, R.id.layoutInfoBar, "field " +
                "'ss_preview_content_layout_info'");

        // This is the only optional lookup, passed a null description. selectMainLogo checks this
        // field for null before use, which matches the optional lookup.
        view = finder.findOptionalView(source, R.id.main_top_logo, null);
        target.ss_preview_content_main_logo = finder.castView(view, R.id.main_top_logo, "field 'ss_preview_content_main_logo'");

        view = finder.findRequiredView(source, R.id.ivWifiSignal, "field 'ss_preview_content_wifi_signal'");
        target.ss_preview_content_wifi_signal = finder.castView(view, R.id.ivWifiSignal, "field 'ss_preview_content_wifi_signal'");

        view = finder.findRequiredView(source, R.id.ivBatteryCapacity, "field 'ss_preview_content_battery_capacity'");
        target.ss_preview_content_battery_capacity = finder.castView(view, R.id.ivBatteryCapacity, "field 'ss_preview_content_battery_capacity'");

        view = finder.findRequiredView(source, R.id.tvResolution, "field 'ss_preview_content_resolution'");
        target.ss_preview_content_resolution = finder.castView(view, R.id.tvResolution, "field 'ss_preview_content_resolution'");

        view = finder.findRequiredView(source, R.id.pbStorgeUsageVolume, "field 'ss_preview_content_storage_usage'");
        target.ss_preview_content_storage_usage = finder.castView(view, R.id.pbStorgeUsageVolume, "field 'ss_preview_content_storage_usage'");

        view = finder.findRequiredView(source, R.id.tvStorageAvailable, "field 'ss_preview_content_storage_available'");
        target.ss_preview_content_storage_available = finder.castView(view, R.id.tvStorageAvailable, "field 'ss_preview_content_storage_available'");

        view = finder.findRequiredView(source, R.id.layoutSettingBar, "field 'ss_preview_content_setting_bar'");
        target.ss_preview_content_setting_bar = finder.castView(view, R.id.layoutSettingBar, "field 'ss_preview_content_setting_bar'");

        view = finder.findRequiredView(source, R.id.layoutSetCapture, "field 'ss_preview_content_capture' and method 'onClick'");
        target.ss_preview_content_capture = finder.castView(view, R.id.layoutSetCapture, "field " +
                "'ss_preview_content_capture'");
        // DebouncingOnClickListener ignores further clicks, on any view that uses it, until a
        // re-enable posted after the current click has run. A quick double tap on a capture or
        // navigation control therefore reaches onClick once. doClick forwards the view, and
        // onClick switches on its ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.ivCaptureType, "field 'ss_preview_content_type'");
        target.ss_preview_content_type = finder.castView(view, R.id.ivCaptureType, "field 'ss_preview_content_type'");

        view = finder.findRequiredView(source, R.id.tvCaptureInfo, "field 'ss_preview_content_info'");
        target.ss_preview_content_info = finder.castView(view, R.id.tvCaptureInfo, "field 'ss_preview_content_info'");

        view = finder.findRequiredView(source, R.id.ivSettings, "field 'ss_preview_content_setting' and method 'onClick'");
        target.ss_preview_content_setting = finder.castView(view, R.id.ivSettings, "field " +
                "'ss_preview_content_setting'");
        // Settings clicks reach onClick's ivSettings case. That case may load camera info first
        // and only then open mode settings.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.layoutRecordTimeBar, "field 'ss_preview_content_record_time_bar'");
        target.ss_preview_content_record_time_bar = finder.castView(view, R.id.layoutRecordTimeBar, "field " +
                "'ss_preview_content_record_time_bar'");

        view = finder.findRequiredView(source, R.id.ivLoopRecording, "field 'ss_preview_content_loop_recording'");
        target.ss_preview_content_loop_recording = finder.castView(view, R.id.ivLoopRecording, "field 'ss_preview_content_loop_recording'");

        view = finder.findRequiredView(source, R.id.ivRecordSign, "field 'ss_preview_content_record_sign'");
        target.ss_preview_content_record_sign = finder.castView(view, R.id.ivRecordSign, "field 'ss_preview_content_record_sign'");

        view = finder.findRequiredView(source, R.id.tvRecordTime, "field 'ss_preview_content_record_time'");
        target.ss_preview_content_record_time = finder.castView(view, R.id.tvRecordTime, "field 'ss_preview_content_record_time'");

        view = finder.findRequiredView(source, R.id.ivBrowseFile, "field 'ss_preview_content_browse_file' and method 'onClick'");
        target.ss_preview_content_browse_file = finder.castView(view, R.id.ivBrowseFile, "field " +
                "'ss_preview_content_browse_file'");
        // Browse clicks reach the playback branch of onClick. That branch refuses while the device
        // is working or while no SD card is reported.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.ivModeMenu, "field 'ss_preview_content_mode_menu'");
        target.ss_preview_content_mode_menu = finder.castView(view, R.id.ivModeMenu, "field 'ss_preview_content_mode_menu'");

        view = finder.findRequiredView(source, R.id.ivModeMore, "field 'ivModeMore'");
        target.ivModeMore = finder.castView(view, R.id.ivModeMore, "field 'ivModeMore'");

        view = finder.findRequiredView(source, R.id.ivCommand, "field 'ss_preview_content_command' and method 'onClick'");
        target.ss_preview_content_command = finder.castView(view, R.id.ivCommand, "field 'ss_preview_content_command'");
        // The command button reaches onClick's ivCommand case. The SD card state is checked there
        // before presenter.commandOperation runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.short_video_time_text, "field 'ss_preview_content_short_video_time_text'");
        target.ss_preview_content_short_video_time_text = finder.castView(view, R.id.short_video_time_text, "field 'ss_preview_content_short_video_time_text'");

        view = finder.findRequiredView(source, R.id.short_video_add_time, "field 'ss_preview_content_short_video_add_time' and method 'onClick'");
        target.ss_preview_content_short_video_add_time = finder.castView(view, R.id.short_video_add_time, "field 'ss_preview_content_short_video_add_time'");
        // Each tap adds 5 to the presenter's Quick Stories added time in onClick. The button is
        // hidden once the recorded time plus the added time reaches 30.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.short_video_add_time_text, "field 'ss_preview_content_short_video_add_time_text'");
        target.ss_preview_content_short_video_add_time_text = finder.castView(view, R.id.short_video_add_time_text, "field 'ss_preview_content_short_video_add_time_text'");

        view = finder.findRequiredView(source, R.id.exit_quick_video, "field 'ss_preview_content_exit_quick_video' and method 'onClick'");
        target.ss_preview_content_exit_quick_video = finder.castView(view, R.id.exit_quick_video, "field 'ss_preview_content_exit_quick_video'");
        // Tapping this leaves Quick Video mode and then asks the presenter for the current work
        // mode.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.layoutSetMode, "field 'ss_preview_set_mode' and method 'onClick'");
        target.ss_preview_set_mode = finder.castView(view, R.id.layoutSetMode, "field 'ss_preview_set_mode'");
        // The mode area opens the mode popup unless the device is working, or the "video" mode
        // list is missing or has exactly one entry.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.ss_preview_video_view, "field 'ss_preview_video_view'");
        target.ss_preview_video_view = finder.castView(view, R.id.ss_preview_video_view, "field " +
                "'ss_preview_video_view'");

        view = finder.findRequiredView(source, R.id.tvPrompt, "field 'tvPrompt'");
        target.tvPrompt = finder.castView(view, R.id.tvPrompt, "field 'tvPrompt'");

        view = finder.findRequiredView(source, R.id.ivSavedSign, "field 'ivSavedSign'");
        target.ivSavedSign = finder.castView(view, R.id.ivSavedSign, "field 'ivSavedSign'");

        view = finder.findRequiredView(source, R.id.ss_preview_main, "field 'ss_preview_main' and method 'onClick'");
        target.ss_preview_main = finder.castView(view, R.id.ss_preview_main, "field 'ss_preview_main'");
        // The full preview area toggles the info and setting bars. onClick decides by whether the
        // info bar is currently visible.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // A separate local holds the last lookup. It behaves exactly as reusing `view` would.
        View view2 = finder.findRequiredView(source, R.id.sv_message, "field 'sv_message'");
        target.sv_message = finder.castView(view2, R.id.sv_message, "field 'sv_message'");
    }

    /**
     * Clears every bound field so the activity stops referencing views of the old layout. Click
     * listeners set in bind stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.ss_preview_content_layout_info = null;
        // Cleared like the rest, even though its binding was optional and may already be null.
        target.ss_preview_content_main_logo = null;
        target.ss_preview_content_wifi_signal = null;
        target.ss_preview_content_battery_capacity = null;
        target.ss_preview_content_resolution = null;
        target.ss_preview_content_storage_usage = null;
        target.ss_preview_content_storage_available = null;
        target.ss_preview_content_setting_bar = null;
        target.ss_preview_content_capture = null;
        target.ss_preview_content_type = null;
        target.ss_preview_content_info = null;
        target.ss_preview_content_setting = null;
        target.ss_preview_content_record_time_bar = null;
        target.ss_preview_content_loop_recording = null;
        target.ss_preview_content_record_sign = null;
        target.ss_preview_content_record_time = null;
        target.ss_preview_content_browse_file = null;
        target.ss_preview_content_mode_menu = null;
        target.ivModeMore = null;
        target.ss_preview_content_command = null;
        target.ss_preview_content_short_video_time_text = null;
        target.ss_preview_content_short_video_add_time = null;
        target.ss_preview_content_short_video_add_time_text = null;
        target.ss_preview_content_exit_quick_video = null;
        target.ss_preview_set_mode = null;
        target.ss_preview_video_view = null;
        target.tvPrompt = null;
        target.ivSavedSign = null;
        target.ss_preview_main = null;

        // The last field bound is also cleared, so every assignment made in bind has a matching
        // null here.
        target.sv_message = null;
    }
}
