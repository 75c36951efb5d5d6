package com.ralrovo.bean;

import com.ralrovo.ui.setting.SettingRecycleAdapter;

/**
 * One row of the primary settings menu: how it is shown (select, switch or click), the camera's
 * item name and its current value (null for click items).
 */
public class SSettingItemBean {
    private SettingRecycleAdapter.SettingItemType type;
    private String itemName;
    private String itemValue;

    public SSettingItemBean(SettingRecycleAdapter.SettingItemType type, String itemName) {
        this.type = type;
        this.itemName = itemName;
    }

    public SettingRecycleAdapter.SettingItemType getType() {
        return type;
    }

    public void setType(SettingRecycleAdapter.SettingItemType type) {
        this.type = type;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    @Override
    public String toString() {
        return "SSettingItemBean{" +
                "type=" + type +
                ", itemName='" + itemName + '\'' +
                ", itemValue='" + itemValue + '\'' +
                '}';
    }
}
