// Stand-in for uCrop's UCropView (com.yalantis.ucrop, not served by the registry): a frame holding
// the image to crop and the crop-frame overlay above it, with only the members the app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a {@link GestureCropImageView} and an {@link OverlayView} of the same size. Whenever the
 * image is laid out anew, the overlay learns where the image is drawn, so the crop frame stays on
 * the picture.
 */
public class UCropView extends FrameLayout {

    private final GestureCropImageView mCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCropImageView = new GestureCropImageView(context);
        mOverlayView = new OverlayView(context);
        addView(mCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropImageView.setCropBoundsChangeListener(new GestureCropImageView.CropBoundsChangeListener() {
            @Override
            public void onImageBoundsChanged(RectF imageBounds) {
                mOverlayView.setImageBounds(imageBounds);
            }

            @Override
            public void onTargetAspectRatioChanged(float aspectRatio) {
                mOverlayView.setTargetAspectRatio(aspectRatio);
            }
        });
    }

    public GestureCropImageView getCropImageView() {
        return mCropImageView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }
}
