// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): entry of the media picker.
package com.luck.picture.lib.basic;

import android.app.Activity;

/**
 * {@code PictureSelector.create(activity).openGallery(type)...forResult(listener)}.
 */
public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * @param chooseMode a {@link com.luck.picture.lib.config.SelectMimeType} value
     */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity, chooseMode);
    }
}
