// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): selection look (a plain holder).
package com.luck.picture.lib.style;

/**
 * Only stored: the stub picker never reads these, whereas the library applies them to its
 * selection controls.
 */
public class SelectMainStyle {
    private int selectTextColor;
    private int selectNormalTextSize;
    private int selectBackgroundResources;
    private int selectNormalBackgroundResources;

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public void setSelectNormalTextSize(int selectNormalTextSize) {
        this.selectNormalTextSize = selectNormalTextSize;
    }

    public int getSelectNormalTextSize() {
        return selectNormalTextSize;
    }

    public void setSelectBackgroundResources(int selectBackgroundResources) {
        this.selectBackgroundResources = selectBackgroundResources;
    }

    public int getSelectBackgroundResources() {
        return selectBackgroundResources;
    }

    public void setSelectNormalBackgroundResources(int selectNormalBackgroundResources) {
        this.selectNormalBackgroundResources = selectNormalBackgroundResources;
    }

    public int getSelectNormalBackgroundResources() {
        return selectNormalBackgroundResources;
    }
}
