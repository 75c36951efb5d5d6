// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): bottom bar look (a plain holder).
package com.luck.picture.lib.style;

/**
 * Values are only stored: the stub picker never reads its style, whereas the library applies these
 * to its bottom bar.
 */
public class BottomNavBarStyle {
    private int bottomNarBarHeight;
    private int bottomOriginalTextColor;
    private int bottomPreviewSelectTextColor;
    private int bottomEditorTextColor;
    private int bottomSelectNumTextColor;
    private int bottomSelectNumResources;

    public void setBottomNarBarHeight(int bottomNarBarHeight) {
        this.bottomNarBarHeight = bottomNarBarHeight;
    }

    public int getBottomNarBarHeight() {
        return bottomNarBarHeight;
    }

    public void setBottomOriginalTextColor(int bottomOriginalTextColor) {
        this.bottomOriginalTextColor = bottomOriginalTextColor;
    }

    public int getBottomOriginalTextColor() {
        return bottomOriginalTextColor;
    }

    public void setBottomPreviewSelectTextColor(int bottomPreviewSelectTextColor) {
        this.bottomPreviewSelectTextColor = bottomPreviewSelectTextColor;
    }

    public int getBottomPreviewSelectTextColor() {
        return bottomPreviewSelectTextColor;
    }

    public void setBottomEditorTextColor(int bottomEditorTextColor) {
        this.bottomEditorTextColor = bottomEditorTextColor;
    }

    public int getBottomEditorTextColor() {
        return bottomEditorTextColor;
    }

    public void setBottomSelectNumTextColor(int bottomSelectNumTextColor) {
        this.bottomSelectNumTextColor = bottomSelectNumTextColor;
    }

    public int getBottomSelectNumTextColor() {
        return bottomSelectNumTextColor;
    }

    public void setBottomSelectNumResources(int bottomSelectNumResources) {
        this.bottomSelectNumResources = bottomSelectNumResources;
    }

    public int getBottomSelectNumResources() {
        return bottomSelectNumResources;
    }
}
