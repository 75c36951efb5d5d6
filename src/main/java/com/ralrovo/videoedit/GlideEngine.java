/*
 * Supplies the media picker with one shared image engine that loads grid thumbnails through Glide.
 */
package com.ralrovo.videoedit;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callario.xtugo.R;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Image engine of the media picker: loads thumbnails (file paths or content URIs, video frames
 * included) with Glide.
 */
public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    /**
     * The instance is built on the first createGlideEngine call, and the JVM's class
     * initialization makes that happen once across threads.
     */
    private static final class InstanceHolder {
        static final GlideEngine instance = new GlideEngine();
    }

    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Decodes at 200x200 px whatever the view's size and crops to fill, with the placeholder
        // while loading and the failure drawable when loading fails.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.pic_default_img)
                .error(R.drawable.pic_fail_img)
                .into(imageView);
    }
}
