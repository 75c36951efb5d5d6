/*
 * Sets the status bar look for activities. initWindowBar lets the layout extend under a
 * transparent status bar with dark icons, and does this only for two app types in CameraParmeras.
 * initWindowBarWel removes the title and makes the window full screen.
 */
package com.ralrovo.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selnelor.dv.ui.config.CameraParmeras;

/**
 * Android状态栏管理
 *
 */
public class SystemBarTintManager {

    /**
     * 设置窗口的状态栏的颜色，是透明还是白色的
     */
    public static void initWindowBar(Activity activity) {
        // For any other CURRENT_APP_TYPE the window is left unchanged.
        if (CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CADDX || CameraParmeras.CURRENT_APP_TYPE == CameraParmeras.APP_CUTECAM) {
            Window window = activity.getWindow();
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The dark-icon flag exists only from API 23, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            // setStatusBarColor takes effect only with translucent status cleared and system bar
            // backgrounds drawn, hence these two flags first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decor.setSystemUiVisibility(ui);
            // 透明的白色
            window.setStatusBarColor(0x00FFFFFF);
        }
    }

    public static void initWindowBarWel(Activity activity) {
        // requestWindowFeature must run before the content view is set, so this has to be called
        // before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
