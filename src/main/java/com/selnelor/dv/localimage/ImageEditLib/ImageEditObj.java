package com.selnelor.dv.localimage.ImageEditLib;

/**
 * One action in the editor's strip. The effect code tells ImageEditActivity what to do: 1/2 rotate
 * left/right, 3 crop, 273 colour filter (with {@link #getFilter()}, null meaning the unfiltered
 * image), 4-9 and 18-22 adjustments edited on ImageEditEffectActivity.
 */
public class ImageEditObj {

    private final int mEffect;
    private final String mPreviewImageTitle;
    private final int mPreviewImageId;
    private final float[] mFilter;
    private String mPreviewImagePath;
    private boolean mSelect;

    public ImageEditObj(int effect, String previewImageTitle, int previewImageId, float[] filter) {
        mEffect = effect;
        mPreviewImageTitle = previewImageTitle;
        mPreviewImageId = previewImageId;
        mFilter = filter;
    }

    public int getEffect() {
        return mEffect;
    }

    /** 4x5 colour matrix for effect 273, or null for none. */
    public float[] getFilter() {
        return mFilter;
    }

    /** A rendered preview file (filters only); empty until ColorFilterPreviewTask has made one. */
    public String getPreviewImagePath() {
        return mPreviewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        mPreviewImagePath = previewImagePath;
    }

    /** Drawable shown while there is no preview file. */
    public int getPreviewImageId() {
        return mPreviewImageId;
    }

    public String getPreviewImageTitle() {
        return mPreviewImageTitle;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }
}
