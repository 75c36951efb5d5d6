package com.ralrovo.bean;

import java.util.List;

/**
 * Second-level menu of one setting: the options the camera offers ("item" of getsecondmenuitem)
 * and the option now in use ("value").
 */
public class SSecondItemBean {
    public List<String> itemList;//可选项列表
    public String curValue;//当前值

    public SSecondItemBean(List<String> itemList, String curValue) {
        this.itemList = itemList;
        this.curValue = curValue;
    }

    public List<String> getItemList() {
        return itemList;
    }

    public String getCurValue() {
        return curValue;
    }

    @Override
    public String toString() {
        return "SSecondItemBean{" +
                "itemList=" + itemList +
                ", curValue='" + curValue + '\'' +
                '}';
    }
}
