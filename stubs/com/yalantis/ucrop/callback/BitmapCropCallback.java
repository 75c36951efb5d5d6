// Stand-in for uCrop's crop-result callback (com.yalantis.ucrop, not served by the registry), in
// the three-argument form the app overrides.
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {

    /**
     * @param resultUri where the cropped image was written
     * @param offsetX   left edge of the crop in the source image, in source pixels
     * @param offsetY   top edge of the crop in the source image, in source pixels
     */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY);

    void onCropFailure(Throwable t);
}
