package com.selnelor.dv.remote_live;

import android.content.Context;

/**
 * dp to px conversion with the given context's display density, rounded to the nearest pixel.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
