// Stand-in for uCrop's overlay listener (com.yalantis.ucrop, not served by the registry).
package com.yalantis.ucrop.callback;

import android.graphics.RectF;

public interface OverlayViewChangeListener {

    /**
     * @param cropRect the crop frame in the overlay's coordinates (view pixels)
     */
    void onCropRectUpdated(RectF cropRect);
}
