// Stand-in for PictureSelector v3 (com.luck.picture.lib, not served): the picker's look (a plain holder).
package com.luck.picture.lib.style;

/**
 * Only held here: the stub picker dialog never reads it, unlike the library, which styles its
 * screens.
 */
public class PictureSelectorStyle {
    private TitleBarStyle titleBarStyle = new TitleBarStyle();
    private BottomNavBarStyle bottomBarStyle = new BottomNavBarStyle();
    private SelectMainStyle selectMainStyle = new SelectMainStyle();

    public void setTitleBarStyle(TitleBarStyle titleBarStyle) {
        this.titleBarStyle = titleBarStyle;
    }

    public TitleBarStyle getTitleBarStyle() {
        return titleBarStyle;
    }

    public void setBottomBarStyle(BottomNavBarStyle bottomBarStyle) {
        this.bottomBarStyle = bottomBarStyle;
    }

    public BottomNavBarStyle getBottomBarStyle() {
        return bottomBarStyle;
    }

    public void setSelectMainStyle(SelectMainStyle selectMainStyle) {
        this.selectMainStyle = selectMainStyle;
    }

    public SelectMainStyle getSelectMainStyle() {
        return selectMainStyle;
    }
}
