/*
 * Plain item for one row of a list dialog: a display name plus a selection flag that starts false
 * unless the two-argument constructor sets it.
 */
package com.ralrovo.bean;

public class SSListDialogRecycleItemBean {
    private String name;
    private boolean bSelected = false;//是否被选中


    public SSListDialogRecycleItemBean(String name) {
        this.name = name;
    }

    public SSListDialogRecycleItemBean(String name, boolean bSelected) {
        this.name = name;
        this.bSelected = bSelected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The flag is read through isbSelected but written through setSelected, so the getter and
     * setter names do not pair up.
     */
    public boolean isbSelected() {
        return bSelected;
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
    }

    @Override
    public String toString() {
        return "SSListDialogRecycleItemBean{" +
                "name='" + name + '\'' +
                ", bSelected=" + bSelected +
                '}';
    }
}
