// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): title bar look (a plain holder).
package com.luck.picture.lib.style;

public class TitleBarStyle {
    private int titleBackgroundColor;

    public void setTitleBackgroundColor(int titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }
}
