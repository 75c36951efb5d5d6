// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): the image loader the picker uses.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a thumbnail of a media item (file path or content URI) into a grid cell.
 */
public interface ImageEngine {
    void loadGridImage(Context context, String url, ImageView imageView);
}
