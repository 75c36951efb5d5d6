/*
 * Converts between pixels and density-independent or scale-independent units using the display
 * metrics of the application context. Each conversion adds 0.5 before truncating to int, so
 * positive results round to the nearest whole pixel.
 */
package com.ralrovo.util;

import com.selnelor.dv.biz.ActionCamApp;

public class SSDisplayUtil {

    public static int px2dip(float pxValue) {
        final float scale = ActionCamApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Example: at density 2.75, 10 dip gives 27.5 + 0.5 = 28.0, which truncates to 28 px.
     */
    public static int dip2px(float dipValue) {
        final float scale = ActionCamApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        final float fontScale = ActionCamApp.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = ActionCamApp.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
