// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): kinds of media to pick.
package com.luck.picture.lib.config;

/**
 * The kind of media a gallery offers; passed to PictureSelector.openGallery.
 */
public final class SelectMimeType {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private SelectMimeType() {
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    public static int ofAudio() {
        return TYPE_AUDIO;
    }
}
